/*
 * Serializable push message keyed by msgId, tagged for PushMsg ordered by msgId descending, with
 * an int read flag.
 */
package com.meldaro.merchant.vo;

import com.meldaro.merchant.annotation.PrimaryKey;
import com.meldaro.merchant.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "PushMsg", orderBy = "msgId", descending = true)
@JsonIgnoreProperties(ignoreUnknown = true , value={"isSelect"})
public class PushMsg implements Serializable {

	private static final long serialVersionUID = -1302356569325185191L;

	@PrimaryKey(primaryKey = true, autoIncrement = false)	
	public int msgId;
	public String msgType;
	public long pushTime;
	public int msgPageId;
	public int  isRead;
	public String content;
	// Listed in the Jackson ignore set, so it is neither written to JSON nor read from it, and it
	// starts false.
	public boolean isSelect = false;

}
