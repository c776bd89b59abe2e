/*
 * Forms a tree of tags: each Tag holds an id, a name and child tags in subTags, which Jackson
 * fills recursively from nested JSON. It has no @Table mapping.
 */
package com.meldaro.merchant.vo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * 标签
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag implements Serializable
{
	private static final long serialVersionUID = 8482421165929087042L;
	public int tagId;
	public String name;
	@JsonDeserialize(contentAs=Tag.class)
	public List<Tag> subTags;
}
