package com.example.tjhd.questions_submitted;

import com.example.base.BaseActivity;

/**
 * Subclasses BaseActivity and declares nothing further in its body.
 */
public class Look_question_Activity extends BaseActivity {
}
