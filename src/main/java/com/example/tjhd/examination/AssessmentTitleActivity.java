package com.example.tjhd.examination;

import com.example.base.BaseActivity;

/** 平台规则学习与考核（从待办的考试提醒打开） */
public class AssessmentTitleActivity extends BaseActivity {
}
