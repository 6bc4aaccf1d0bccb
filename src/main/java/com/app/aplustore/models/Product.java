/*
 * Holds one store product as fourteen fields with getters only. Values are set once, either
 * through the constructor or by Gson matching JSON keys to field names, and the shown code never
 * changes them afterwards.
 */
package com.app.aplustore.models;

/**
 * A product of the store as RecyclerAdapterProduct shows it: its id a long, its price a double.
 * Gson fills it from the API's JSON, and ActivityProductDetail builds it from its extras.
 */
public class Product {

    /**
     * Field names are the JSON keys Gson matches, so renaming one leaves it at 0, 0.0 or null for
     * data from the API.
     */
    private long product_id;
    private String product_name;
    private String product_image;
    /**
     * A double, so a price of 2500 turns into the text 2500.0.
     */
    private double product_price;
    private String product_description;
    private int product_quantity;
    private String product_status;
    private String currency_code;
    private String category_name;
    private String product_type;
    /**
     * Page file names joined by ";", which ActivityAfficheDoc splits. product_page2 holds the
     * second part's list in the same form.
     */
    private String product_page;
    private String product_page2;
    private String product_position;
    private String product_date;

    /**
     * Arguments follow field order, and many neighbours are Strings, so two swapped arguments
     * still compile. ActivityProductDetail passes all fourteen by position.
     */
    public Product(long product_id, String product_name, String product_image, double product_price, String product_description, int product_quantity, String product_status, String currency_code, String category_name, String product_type, String product_page, String product_page2, String product_position, String product_date) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_image = product_image;
        this.product_price = product_price;
        this.product_description = product_description;
        this.product_quantity = product_quantity;
        this.product_status = product_status;
        this.currency_code = currency_code;
        this.category_name = category_name;
        this.product_type = product_type;
        this.product_page = product_page;
        this.product_page2 = product_page2;
        this.product_position = product_position;
        this.product_date = product_date;
    }

    public long getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public double getProduct_price() {
        return product_price;
    }

    public String getProduct_description() {
        return product_description;
    }

    public int getProduct_quantity() {
        return product_quantity;
    }

    public String getProduct_status() {
        return product_status;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getProduct_page() {
        return product_page;
    }

    public String getProduct_page2() {
        return product_page2;
    }

    public String getProduct_position() {
        return product_position;
    }

    public String getProduct_date() {
        return product_date;
    }
}
