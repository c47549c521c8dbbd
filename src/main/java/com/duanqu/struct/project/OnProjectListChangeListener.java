package com.duanqu.struct.project;

/**
 * 
 * 工作项目改变监听接口
 * 
 */
public interface OnProjectListChangeListener {

	/** 工程改变事件 */
	public void onProjectListChange(WorkspaceClient clients);
}
