/*
 * Holds the listing of one game or application as plain strings: its id, name, author, pricing,
 * description, download count, version, size and developer notes. It also keeps two thumbnail
 * URLs, each with a slot for a decoded Bitmap. Every field is read and written only through its
 * own getter and setter, and none of them parse, check or convert values, so the size or cost
 * amount stays in whatever text form the caller stored. It extends BaseModel and overrides the
 * error-flag accessors to use the err field declared here.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 名称：应用/游戏 --的实体类
 */
public class Appandgamemeans extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String gameId;//游戏或应用id
	private String gameName;//游戏或应用名称
	private String gameAuthor;//游戏或应用作者
	private String gameFree;//是否免费
	private String gameCostType;//费用类型
	private String gameCostAmount;//费用金额
	private String gameClass;//游戏或应用
	private String gameDescribe;//应用简介
	private String gameNum;//下载量
	private String gameVersion;//版本
	private String gameSize;//文件大小
	private String developerRemark;//开发者说明
	private String cutfirstImgUrl;//缩略图
	/**
	 * Starts as null and stays so until a caller stores a Bitmap with setFirstBitmap; nothing here
	 * fills it from cutfirstImgUrl, so a set URL says nothing about whether the bitmap is set.
	 */
	private Bitmap firstBitmap = null;//此对象不存在实体寿中
	private String cutsecondImgUrl;//缩略图
	/**
	 * Relates to cutsecondImgUrl the way firstBitmap relates to cutfirstImgUrl, and is null until
	 * setSecondBitmap is called.
	 */
	private Bitmap secondBitmap = null;//此对象不存在实体寿中
	private String downloadSBUrl;//下载地址
	private String at_areaName;//所属区域
	/**
	 * All three error flags start as the string "0" rather than null, so their getters return "0"
	 * on a fresh object; each changes only through its own setter and none affects the others.
	 */
	private String err = "0";  //是否有错
    private String err1 = "0";
    private String err2 = "0";
    

	
	public String getErr1() {
		return err1;
	}

	public void setErr1(String err1) {
		this.err1 = err1;
	}

	public String getErr2() {
		return err2;
	}

	public void setErr2(String err2) {
		this.err2 = err2;
	}

	public String getCutfirstImgUrl() {
		return cutfirstImgUrl;
	}

	public void setCutfirstImgUrl(String cutfirstImgUrl) {
		this.cutfirstImgUrl = cutfirstImgUrl;
	}

	public Bitmap getFirstBitmap() {
		return firstBitmap;
	}

	public void setFirstBitmap(Bitmap firstBitmap) {
		this.firstBitmap = firstBitmap;
	}

	public String getCutsecondImgUrl() {
		return cutsecondImgUrl;
	}

	public void setCutsecondImgUrl(String cutsecondImgUrl) {
		this.cutsecondImgUrl = cutsecondImgUrl;
	}

	public Bitmap getSecondBitmap() {
		return secondBitmap;
	}

	public void setSecondBitmap(Bitmap secondBitmap) {
		this.secondBitmap = secondBitmap;
	}

	public String getDownloadSBUrl() {
		return downloadSBUrl;
	}

	public void setDownloadSBUrl(String downloadSBUrl) {
		this.downloadSBUrl = downloadSBUrl;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameAuthor() {
		return gameAuthor;
	}

	public void setGameAuthor(String gameAuthor) {
		this.gameAuthor = gameAuthor;
	}

	public String getGameFree() {
		return gameFree;
	}

	public void setGameFree(String gameFree) {
		this.gameFree = gameFree;
	}

	public String getGameCostType() {
		return gameCostType;
	}

	public void setGameCostType(String gameCostType) {
		this.gameCostType = gameCostType;
	}

	public String getGameCostAmount() {
		return gameCostAmount;
	}

	public void setGameCostAmount(String gameCostAmount) {
		this.gameCostAmount = gameCostAmount;
	}

	public String getGameClass() {
		return gameClass;
	}

	public void setGameClass(String gameClass) {
		this.gameClass = gameClass;
	}

	public String getGameDescribe() {
		return gameDescribe;
	}

	public void setGameDescribe(String gameDescribe) {
		this.gameDescribe = gameDescribe;
	}

	public String getGameNum() {
		return gameNum;
	}

	public void setGameNum(String gameNum) {
		this.gameNum = gameNum;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getGameSize() {
		return gameSize;
	}

	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}

	public String getDeveloperRemark() {
		return developerRemark;
	}

	public void setDeveloperRemark(String developerRemark) {
		this.developerRemark = developerRemark;
	}

	public String getAt_areaName() {
		return at_areaName;
	}

	public void setAt_areaName(String at_areaName) {
		this.at_areaName = at_areaName;
	}

	/**
	 * Overrides the base accessor, so a caller holding a BaseModel reference gets this class's err
	 * field, which defaults to "0".
	 */
	@Override
	public String getErr() {
		return err;
	}

	@Override
	public void setErr(String err) {
		this.err = err;
	}
	
}
