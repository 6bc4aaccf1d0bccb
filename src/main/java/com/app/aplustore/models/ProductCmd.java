/*
 * Carries an ordered product exactly as the API's JSON gives it. It has no setters and no
 * constructor taking values, so only Gson fills its fourteen String fields, and the getters return
 * them unconverted.
 */
package com.app.aplustore.models;

/**
 * A product ordered by the user, as api.php?get_commande_menage_product gives it: Gson fills the
 * fields from the JSON, every value a String.
 */
public class ProductCmd {

    /**
     * A String here, unlike Product's long id, so a comparison or a handover needs a conversion.
     */
    private String product_id;
    private String product_name;
    private String product_image;
    /**
     * Kept as text such as "1500", so code needing a number must parse it. A key missing from the
     * JSON leaves the field null.
     */
    private String product_price;
    private String product_description;
    private String product_quantity;
    private String product_status;
    private String currency_code;
    private String category_name;
    private String product_type;
    private String product_page;
    private String product_page2;
    private String product_position;
    private String product_date;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getProduct_description() {
        return product_description;
    }

    public String getProduct_quantity() {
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
