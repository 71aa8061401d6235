/*
 * Holds a response that pairs a success string and a message with a list of favourite categories,
 * each kept in a datas object. Everything is reached through plain getters and setters, with no
 * validation or conversion.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class Classify {
    /**
     * success is kept as text, not a boolean, so callers compare its string value.
     */
    private String success;
    /**
     * FavoriteOrder : 0
     */

    private ArrayList<datas> data;
    private String message;

    public String getSuccess() {
        return this.success;
    }

    public void setSuccess(String value) {
        this.success = value;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object. It stays null
     * until setData is called.
     */
    public ArrayList<datas> getData() {
        return data;
    }

    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    //图像收藏分类
    public class datas {
        /**
         * datas is a non-static inner class, so creating one in code needs an enclosing Classify
         * instance, as in classify.new datas().
         */
        private String FavoriteName;
        private int FavoriteOrder;
        /**
         * The int fields stay 0 and the String fields stay null until their setters run.
         */
        private int FavoriteParent;
        private int FavoriteDoctor;
        private int FavoriteIndex;
        private String FavoriteRemark;

        public int getFavoriteIndex() {
            return FavoriteIndex;
        }

        public void setFavoriteIndex(int value) {
            this.FavoriteIndex = value;
        }

        public int getFavoriteDoctor() {
            return FavoriteDoctor;
        }

        public void setFavoriteDoctor(int value) {
            this.FavoriteDoctor = value;
        }

        public int getFavoriteParent() {
            return FavoriteParent;
        }

        public void setFavoriteParent(int value) {
            this.FavoriteParent = value;
        }

        public int getFavoriteOrder() {
            return FavoriteOrder;
        }

        public void setFavoriteOrder(int value) {
            this.FavoriteOrder = value;
        }

        public String getFavoriteName() {
            return FavoriteName;
        }

        public void setFavoriteName(String value) {
            this.FavoriteName = value;
        }

        public String getFavoriteRemark() {
            return FavoriteRemark;
        }

        public void setFavoriteRemark(String value) {
            this.FavoriteRemark = value;
        }
    }
}
