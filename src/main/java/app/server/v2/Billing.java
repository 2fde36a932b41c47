/*
 * Describes one purchasable product as sent by the server: id, billing type, price and
 * description, offer texts and image, button texts, and details-page content. It implements
 * Serializable without declaring a serialVersionUID, so the computed id changes whenever fields
 * are added or removed.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Billing implements Serializable {

    @Expose
    @SerializedName("product_id")
    public String productId;
    @Expose
    @SerializedName("billing_type")
    public String billingType;
    @Expose
    @SerializedName("product_price")
    public String productPrice;
    @Expose
    @SerializedName("product_description")
    public String productDescription;
    /**
     * The only non-String field; a missing key leaves the default false.
     */
    @Expose
    @SerializedName("product_offer_status")
    public boolean productOfferStatus;
    @Expose
    @SerializedName("product_offer_text")
    public String productOfferText;
    @Expose
    @SerializedName("product_offer_sub_text")
    public String productOfferSubText;
    @Expose
    @SerializedName("product_offer_src")
    public String productOfferSrc;

    @Expose
    @SerializedName("button_sub_text")
    public String buttonSubText;

    @Expose
    @SerializedName("feature_src")
    public String featureSrc;


    @Expose
    @SerializedName("priority")
    public String priority;
    @Expose
    @SerializedName("details_page_type")
    public String detailsPageType;
    @Expose
    @SerializedName("button_text")
    public String buttonText;

    @Expose
    @SerializedName("details_description")
    public String details_description;
    @Expose
    @SerializedName("details_src")
    public String details_src;


}
