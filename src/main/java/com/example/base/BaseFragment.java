/*
 * An empty Fragment subclass that app fragments can extend.
 */
package com.example.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
