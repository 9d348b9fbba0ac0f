/*
 * Holds a wishlist product's id, code and name as Strings. Only the id can be read back. The code
 * and name are set and carried along when the object is serialized.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A product of a wishlist answer.
 */
public class WishListProductEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String productId;
    private String code;
    private String name;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
