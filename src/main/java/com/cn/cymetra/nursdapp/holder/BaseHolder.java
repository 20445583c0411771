/*
 * Base for view holders: the constructor takes the root view from the subclass's initView and tags
 * it with this holder, so getTag on that view returns it.
 */
package com.cn.cymetra.nursdapp.holder;

import android.view.View;

public abstract class BaseHolder<T>{
	private View mRootView;
	public T mData;
	public BaseHolder() {
		mRootView = initView();//此抽象方法具体实现在其继承类中
		mRootView.setTag(this);
	}
	
	public void setData(T data){
		this.mData = data;
		
	}
	
	public View getRootView() {
		return mRootView;
	}
	
	
	public T getData() {
		return mData;
	}
	
	/**加载布局文件**/
	public abstract View initView();
	
}
