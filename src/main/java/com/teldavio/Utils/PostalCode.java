package com.teldavio.Utils;

/**
 * One delivery postcode of the takeaway with its area charge, as stored by LocalFile.setCodes.
 */
public class PostalCode {

    private String id;
    private String postCode;
    private String price;

    public PostalCode(String id, String postCode, String price) {
        this.id = id;
        this.postCode = postCode;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getPrice() {
        return price;
    }
}
