/*
 * Carries one application entry tied to an area: an area marker, an error flag, and the
 * application's id, name, author, free flag, cost type, cost amount and class. All of these are
 * strings set and read through plain accessors. It overrides the BaseModel error accessors with
 * its own err field.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

/**
 * 名称：地区应用--的实体类
 */
public class AreaSoftwarebeans extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Initialised to the empty string, so getBelongArea returns "" rather than null until a value
	 * is set.
	 */
	private String belongArea = "";   //所属地区标识
	/**
	 * Defaults to "0", which is what getErr returns on a new object.
	 */
	private String err = "0";  //是否有错
	
	private String gameId;//游戏或应用id
	private String gameFree;//是否免费
	private String gameName;//游戏或应用名称
	private String gameAuthor;//游戏或应用作者
	private String gameCostType;//费用类型
	private String gameCostNum;//费用数额
	private String gameClass;//游戏或应用

	
	public String getBelongArea() {
		return belongArea;
	}

	public void setBelongArea(String belongArea) {
		this.belongArea = belongArea;
	}

	@Override
	public String getErr() {
		return err;
	}

	@Override
	public void setErr(String err) {
		this.err = err;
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
