/*
 * Wraps a string list so it can travel through an Intent as Serializable.
 */
package com.zaldevel.commutils;

import java.io.Serializable;
import java.util.List;

/**
 * 可放入Intent的字符串列表（如选中的图片路径）
 */
public class SerializableList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The list object must itself be serializable.
	 */
	private List<String> list;

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
