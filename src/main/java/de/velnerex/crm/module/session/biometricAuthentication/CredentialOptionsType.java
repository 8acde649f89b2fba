/*
 * Four credential option levels, each bound to a key string; fromString picks one by comparing
 * keys without regard to case.
 */
package de.velnerex.crm.module.session.biometricAuthentication;

public enum CredentialOptionsType {
    AVOID("smartphoneCredential.option.avoid"),
    WITHOUT("smartphoneCredential.option.withoutBiometric"),
    WITH("smartphoneCredential.option.whitBiometric"),
    FORCE("smartphoneCredential.option.forceBiometric");

    private String credentialOptionType;

    CredentialOptionsType(String type){
        this.credentialOptionType = type;
    }



    /**
     * Returns null when no key matches, which includes null or empty text, so callers must check
     * the result.
     */
    public static CredentialOptionsType fromString(String text) {
        for (CredentialOptionsType option : CredentialOptionsType.values()) {
            if (option.credentialOptionType.equalsIgnoreCase(text)) {
                return option;
            }
        }
        return null;
    }
}
