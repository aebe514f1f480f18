/*
 * Holds one offer's title, image name, dealer text and start and end dates, all as strings; only
 * the image name has a getter.
 */
package com.zenrarex.npacttooldealer;

/**
 * Holder for one saved dealer offer (ImagesInfo table).
 */
public class ImageInfo {

	String offerTitle,imageName,dealerInfo,startDate,endDate;

	public ImageInfo(String offerTitle,String imageName,String dealerInfo,String startDate,String endDate) {
		this.offerTitle = offerTitle;
		this.imageName = imageName;
		this.dealerInfo = dealerInfo;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getImageName() {
		return imageName;
	}
}
