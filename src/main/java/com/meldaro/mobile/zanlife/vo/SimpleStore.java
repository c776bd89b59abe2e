/*
 * Serializable store summary, filled from JSON by Jackson or copied from a StoreEvent whose
 * store-prefixed fields map to the shorter names here.
 */
package com.meldaro.mobile.zanlife.vo;

import com.meldaro.merchant.vo.StoreEvent;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleStore implements Serializable {
	private static final long serialVersionUID = -7785211318069004244L;
	public int storeId;
	public String name;
	public String address;
	public double lat;
	public double lon;
	public String tel;
    public String webSite;
	public String logo;
	public String discount;
    public String themeColor;
    public String welcomeImg;
    public String note;
    public String intro;
	/**
	 * contentAs tells Jackson the element type of each list, since generic types are erased at
	 * runtime.
	 */
	@JsonDeserialize(contentAs=String.class)
	public List<String> picList;
	@JsonDeserialize(contentAs=ProductPic.class)
	public List<ProductPic> productPicList;

	public SimpleStore(){}
    public SimpleStore(StoreEvent e)
    {
        this.storeId = e.storeId;
        this.name = e.storeName;
        this.address = e.address;
        this.lat = e.lat;
        this.lon = e.lon;
        this.tel = e.tel;
        this.webSite = e.storeWebSite;
        this.logo = e.storePicUrl;
        this.discount = e.discount;
        this.themeColor = e.storeThemeColor;
        this.welcomeImg = e.storeWelcomeImg;
        this.note = e.storeNote;
        this.intro = e.storeIntro;
        // The list reference is shared with the StoreEvent, so changes through either object show
        // in both; productPicList is not set here and stays null.
        this.picList = e.storePicList;
    }
}
