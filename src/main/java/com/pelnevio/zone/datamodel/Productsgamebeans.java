/*
 * Describes one app or game listing: id, name, author, cost type and amount, class, free flag,
 * link URL, an optional icon Bitmap, download count, release time, area, and a download record id
 * and time. Every value except the Bitmap is stored as text exactly as set, with no parsing or
 * checks. The err accessors override BaseModel's, so the flag is read from this class's field
 * through either type.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 应用游戏软件实体类
 *
 */
public class Productsgamebeans extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Download count kept as a string, so any numeric use needs parsing by the caller.
	 */
	private String down_num;
	private String belongArea="";//所属游戏软件项地区
	private String releTime;
	private String err="0"; //错误标志变量。发生异常则为1；否则为0

	
	/**
	 * Returns this class's own flag, initially "0"; through the override, callers holding a
	 * BaseModel reference see the same value.
	 */
	@Override
	public String getErr() {
		return err;
	}
	@Override
	public void setErr(String err) {
		this.err = err;
	}

	private String gameId;
	private String gameName;
	private String gameAuthor;
	private String gameCostType;
	private String gameCostNum;
	private String gameClass;
	private String gameFree;//是否免费软件项：0、否；1、是；
	private String gameUrl;
	/**
	 * Null until an image is assigned.
	 */
	private Bitmap gameImage;
	/**
	 * Both download fields default to "" rather than null, so reading them before they are set
	 * yields an empty string.
	 */
	private String downId="";
	private String downTime="";
	
	public String getDownId() {
		return downId;
	}
	public void setDownId(String downId) {
		this.downId = downId;
	}
	public String getDownTime() {
		return downTime;
	}
	public void setDownTime(String downTime) {
		this.downTime = downTime;
	}
	
	public String getReleTime() {
		return releTime;
	}
	public void setReleTime(String releTime) {
		this.releTime = releTime;
	}
	public String getDown_num() {
		return down_num;
	}
	public void setDown_num(String down_num) {
		this.down_num = down_num;
	}
	public String getBelongArea() {
		return belongArea;
	}
	public void setBelongArea(String belongArea) {
		this.belongArea = belongArea;
	}
	
	public String getGameFree() {
		return gameFree;
	}
	public void setGameFree(String gameFree) {
		this.gameFree = gameFree;
	}
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getGameUrl() {
		return gameUrl;
	}
	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}

	public Bitmap getGameImage() {
		return gameImage;
	}
	public void setGameImage(Bitmap gameImage) {
		this.gameImage = gameImage;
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
	public String getGameCostType() {
		return gameCostType;
	}
	public void setGameCostType(String gameCostType) {
		this.gameCostType = gameCostType;
	}
	public String getGameCostNum() {
		return gameCostNum;
	}
	public void setGameCostNum(String gameCostNum) {
		this.gameCostNum = gameCostNum;
	}
	public String getGameClass() {
		return gameClass;
	}
	public void setGameClass(String gameClass) {
		this.gameClass = gameClass;
	}
	


}
