package com.app.aplustore.models;

/**
 * A city of json/villes.json, as FragmentProfile reads it.
 */
public class Ville {

    private String id;
    private String nom;
    private String pays;

    public Ville(String id, String nom, String pays) {
        this.id = id;
        this.nom = nom;
        this.pays = pays;
    }
}
