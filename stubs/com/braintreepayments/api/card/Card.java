/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.card;

public class Card {
    private String number;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;
    private String cardholderName;
    private String postalCode;
    private String locality;
    private String streetAddress;
    private String region;
    /**
     * Only stored here, since CardClient.tokenize never reads the card; the SDK instead has the
     * gateway validate the card when this flag is set.
     */
    private boolean shouldValidate;

    public void setNumber(String number) { this.number = number; }
    public void setExpirationMonth(String expirationMonth) { this.expirationMonth = expirationMonth; }
    public void setExpirationYear(String expirationYear) { this.expirationYear = expirationYear; }
    public void setCvv(String cvv) { this.cvv = cvv; }
    public void setCardholderName(String cardholderName) { this.cardholderName = cardholderName; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public void setLocality(String locality) { this.locality = locality; }
    public void setStreetAddress(String streetAddress) { this.streetAddress = streetAddress; }
    public void setRegion(String region) { this.region = region; }
    public void setShouldValidate(boolean shouldValidate) { this.shouldValidate = shouldValidate; }
}
