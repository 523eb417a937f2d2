/*
 * Abstract base for the entity classes that XmlUtils.streamText2Model fills by element name.
 */
package com.zaldevel.xmlparser;

/**
 * xml实体基类：getNodes列出要解析的节点名，与同名的public String字段对应
 */
public abstract class BaseEntity {

	public abstract String[] getNodes();

	public abstract String getXML();
}
