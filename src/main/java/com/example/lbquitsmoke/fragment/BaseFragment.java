/*
 * Gives subclasses the shared rootView field, which stays null until a subclass assigns it.
 */
package com.example.lbquitsmoke.fragment;

import android.app.Fragment;
import android.view.View;

/**
 * 各标签页的基类：保存已填充的根视图，重建视图时复用
 */
public class BaseFragment extends Fragment {
	protected View rootView;
}
