/*
 * Holds a package product's id, name and wish-list flag, all as strings with plain getters and
 * setters.
 */
package com.taltelin.hohoapp.model;

public class PackageProduct{

    /**
     * flagWishList is stored as text rather than a boolean and is never interpreted here; all
     * three fields read as null until set.
     */
    String packagePraductId,packageProductName,flagWishList;

    public String getPackagePraductId() {
        return packagePraductId;
    }

    public void setPackagePraductId(String packagePraductId) {
        this.packagePraductId = packagePraductId;
    }

    public String getPackageProductName() {
        return packageProductName;
    }

    public void setPackageProductName(String packageProductName) {
        this.packageProductName = packageProductName;
    }

    public String getFlagWishList() {
        return flagWishList;
    }

    public void setFlagWishList(String flagWishList) {
        this.flagWishList = flagWishList;
    }
}
