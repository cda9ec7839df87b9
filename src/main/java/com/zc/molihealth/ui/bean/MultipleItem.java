/*
 * Adds two type constants, TYPE_BANNER = 1 and TYPE_MENU = 2, and a map of named objects to
 * MultiItemEntity.
 */
package com.zc.molihealth.ui.bean;

import com.zc.moli.lib.kjframe.adapter.entity.MultiItemEntity;

import java.util.HashMap;

public class MultipleItem extends MultiItemEntity {
    public final static int  TYPE_BANNER = 1;
    public final static int  TYPE_MENU = 2;
    /**
     * Package-private and null until set, and the getter returns the same map, not a copy.
     */
    HashMap<String,Object> mapObjects;
    public HashMap<String, Object> getMapObjects() {
        return mapObjects;
    }
    public void setMapObjects(HashMap<String, Object> mapObjects) {
        this.mapObjects = mapObjects;
    }
}
