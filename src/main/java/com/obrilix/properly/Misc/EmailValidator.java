package com.obrilix.properly.Misc;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address: a local part, "@", one or more domain labels and a
 * top-level domain of at least two letters, e.g. "ann.lee@mail.example.com".
 */
public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}$",
            Pattern.CASE_INSENSITIVE);

    public EmailValidator() {
    }

    public boolean validate(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
