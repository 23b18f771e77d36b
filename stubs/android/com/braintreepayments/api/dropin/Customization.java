/*
 * Stand-in for com.braintreepayments.api.dropin.Customization (the Braintree drop-in's look of the
 * payment screen), which no registry here serves. It only carries the values the app sets and
 * travels as an intent extra.
 */
package com.braintreepayments.api.dropin;

import java.io.Serializable;

public class Customization implements Serializable {

    private String primaryDescription;
    private String amount;
    private String submitButtonText;

    public static class CustomizationBuilder {

        private final Customization customization = new Customization();

        public CustomizationBuilder primaryDescription(String primaryDescription) {
            customization.primaryDescription = primaryDescription;
            return this;
        }

        public CustomizationBuilder amount(String amount) {
            customization.amount = amount;
            return this;
        }

        public CustomizationBuilder submitButtonText(String submitButtonText) {
            customization.submitButtonText = submitButtonText;
            return this;
        }

        public Customization build() {
            return customization;
        }
    }
}
