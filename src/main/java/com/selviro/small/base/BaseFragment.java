/*
 * Makes fragments supply initData and setListener and offers the same flag-driven hook runner as
 * the activity base: one hamulusStep1 call per true flag, whose default only prints.
 */
package com.selviro.small.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public abstract void initData() ;

	public abstract void setListener() ;
	
/**
 * 对每个为 true 的标志执行钩子步骤1
 */
public void hamulusStep(boolean[] hamuluses){
	for (boolean hamulus : hamuluses) {
		if(hamulus){
			hamulusStep1();
		}
	}
}

/**
 * @Description 更具需要实现钩子方法1                       <br/>
 */
public void hamulusStep1(){
	System.out.println("\u66f4\u5177\ufffd?\u8981\u5b9e\u73b0\u94a9\u5b50\u65b9\ufffd?1");
}
}
