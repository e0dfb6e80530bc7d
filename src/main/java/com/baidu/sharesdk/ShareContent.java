/*
 * Holds a share's title, text and link, plus at most one image source. Each image setter clears
 * the other sources first, so only one of a local path, a remote URL or raw bytes is ever set.
 * needUploadPic tells whether the image must be uploaded rather than referenced by URL.
 */
package com.baidu.sharesdk;

import android.text.TextUtils;

/**
 * 用来保存分享的图片内容
 */
public class ShareContent {
	
	private String title = "";//分享的标题
	private String description = "";//分享的内容
	private String url;
	private String picUrl;//图片URL
	private byte[] image;//图片内容
	private String localUri;//本地图片Uri
	
	public ShareContent(){
		
		
	}
	
	public ShareContent(String title,String description,String url){
		this.title = title;
		this.description = description;
		this.url = url;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setContent(String description){
		this.description = description;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * 添加本地Uri
	 * @param uri 图片的本地路径
	 */
	public void addImageByLocalUrl(String uri){
		// Empty input is ignored, so the image that was set before is kept.
		if(!TextUtils.isEmpty(uri)){
			clearImage();
			localUri = uri;
		}
	}
	
	
	/**
	 * 添加分享图片
	 * @param picUrl 分享图片的URL
	 */
	public void addImageByRemoteUrl(String picUrl){
		setImageUrl(picUrl);
	}
	
	/**
	 * 添加字节码源图片
	 * @param imageBuf 字节码源图片内容
	 */
	public void addImageByContent(byte[] imageBuf){
		if(imageBuf != null && imageBuf.length > 0){
			clearImage();
			this.image = imageBuf;
		}
	}
	
	/**
	 * 设置需要上传的图片URL
	 * @param imageUrl 要上传的图片URL
	 */
	public void setImageUrl(String imageUrl){
		if(!TextUtils.isEmpty(imageUrl)){
			clearImage();
			this.picUrl = imageUrl;
		}
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getContent(){
		return description;
	}
	
	public String getUrl(){
		return url;
	}
	
	/**
	 * 获取图片URL
	 * @return  图片URL
	 */
	public String getImageUrl(){
		return picUrl;
	}
	
	public String getLocalUri(){
		return localUri;
	}
	
	/**
	 * 获取图片内容
	 * @return 字节码的图片内容
	 */
	public byte[] getImageData(){
		// An empty array is reported as null, the same as no image.
		if(image != null && image.length>0){
			return image;
		}
		
		return null;
	}
	
	/**
	 * 是否需要上传图片
	 * @return 是否要上传图片
	 */
	public boolean needUploadPic(){
		if(TextUtils.isEmpty(picUrl)){
			if((image != null && image.length > 0) || !TextUtils.isEmpty(localUri)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 清除图片内容
	 */
	public void clearImage(){
		localUri = null;
		picUrl = null;
		image = null;
	}
	

}
