/*
 * Holds one game category card: its image link and decoded image, its target link, record count,
 * category name, type code and an error marker. Unlike most beans here it does not extend
 * BaseModel, so it carries no user code or location.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

public class GamemeanBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String gameFolderImageUrl;//游戏名片图片的URL
	private Bitmap gameFolderImage;//游戏名片图片
	private String gameUrl;//游戏名片的URL
	private String gameAmount;//游戏名片记录数
	private String gameTypeName;//游戏分类名称
	/**
	 * The type code and the other fields without an initializer stay null until set; only err has
	 * a default.
	 */
	private String typeCode;
	/**
	 * Starts as "0", so a bean whose marker was never set reports that value rather than null.
	 */
	private String err = "0";
	
	public String getErr() {
		return err;
	}
	public void setErr(String err) {
		this.err = err;
	}
	public String getTypeCode() {
		return typeCode;
	}
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
	public String getGameFolderImageUrl() {
		return gameFolderImageUrl;
	}
	public void setGameFolderImageUrl(String gameFolderImageUrl) {
		this.gameFolderImageUrl = gameFolderImageUrl;
	}
	public Bitmap getGameFolderImage() {
		return gameFolderImage;
	}
	public void setGameFolderImage(Bitmap gameFolderImage) {
		this.gameFolderImage = gameFolderImage;
	}
	public String getGameUrl() {
		return gameUrl;
	}
	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}
	public String getGameAmount() {
		return gameAmount;
	}
	public void setGameAmount(String gameAmount) {
		this.gameAmount = gameAmount;
	}
	public String getGameTypeName() {
		return gameTypeName;
	}
	public void setGameTypeName(String gameTypeName) {
		this.gameTypeName = gameTypeName;
	}
}
