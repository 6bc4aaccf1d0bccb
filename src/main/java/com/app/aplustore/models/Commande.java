/*
 * Holds nine String fields and relies on the implicit no-argument constructor, so every field
 * starts null and is filled only through its setter. Getters return exactly what was set, with no
 * validation or conversion.
 */
package com.app.aplustore.models;

public class Commande {

    private String commande_id;
    private String shop_id;
    private String commande_state;
    private String commande_type;
    /**
     * The reduction is stored as text, so any arithmetic on it requires the caller to parse it and
     * handle null or non-numeric input.
     */
    private String commande_reduction;
    /**
     * The begin and end dates are independent strings; nothing checks their format or that the end
     * comes after the begin.
     */
    private String commande_date_begin;
    private String commande_date_end;
    private String personnel_id;
    private String commande_note;

    public String getCommande_id() {
        return commande_id;
    }

    public void setCommande_id(String commande_id) {
        this.commande_id = commande_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getCommande_state() {
        return commande_state;
    }

    public void setCommande_state(String commande_state) {
        this.commande_state = commande_state;
    }

    public String getCommande_type() {
        return commande_type;
    }

    public void setCommande_type(String commande_type) {
        this.commande_type = commande_type;
    }

    public String getCommande_reduction() {
        return commande_reduction;
    }

    public void setCommande_reduction(String commande_reduction) {
        this.commande_reduction = commande_reduction;
    }

    public String getCommande_date_begin() {
        return commande_date_begin;
    }

    public void setCommande_date_begin(String commande_date_begin) {
        this.commande_date_begin = commande_date_begin;
    }

    public String getCommande_date_end() {
        return commande_date_end;
    }

    public void setCommande_date_end(String commande_date_end) {
        this.commande_date_end = commande_date_end;
    }

    public String getPersonnel_id() {
        return personnel_id;
    }

    public void setPersonnel_id(String personnel_id) {
        this.personnel_id = personnel_id;
    }

    public String getCommande_note() {
        return commande_note;
    }

    public void setCommande_note(String commande_note) {
        this.commande_note = commande_note;
    }
}
