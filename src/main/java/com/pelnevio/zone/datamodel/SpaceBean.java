/*
 * One category in the personal space list: a drawable resource id (0 until set) and a message
 * count string ("" until set), on top of BaseModel's fields.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

/**
 * 个人空间的类别列表 对应个人空间各个分类
 *
 */
public class SpaceBean extends BaseModel implements Serializable {
    private static final long serialVersionUID = -9184774749086899467L;
    private String msgNum = "";
    private int drawableId = 0;
    
    public int getDrawableId() {
        return drawableId;
    }
    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getMsgNum() {
        return msgNum;
    }
    public void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }
}
