/*
 * A product the game asks to buy or that a store lists: ids, texts, price text, amount and the game's
 * payload.
 */
package com.dalmevia.kds.core.payment;

/**
 * Mutable holder: each String field starts as "" and amount as 0, so a product with nothing set
 * gives empty text rather than null.
 */
public class FFProduct {

    private String productId = "";
    /**
     * A second id kept next to productId; the two are set and read separately, and nothing here
     * keeps them in step.
     */
    private String realProductId = "";
    private String title = "";
    private String description = "";
    private String currency = "";
    /**
     * price is text, while the number is amount; setting one does not change the other.
     */
    private String price = "";
    /**
     * The game's own string, stored as given and never read or changed inside this class.
     */
    private String payload = "";
    /**
     * A float, so a value such as 0.1 is held only approximately; it stays 0 until setAmount is
     * called.
     */
    private float amount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRealProductId() {
        return realProductId;
    }

    public void setRealProductId(String realProductId) {
        this.realProductId = realProductId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
