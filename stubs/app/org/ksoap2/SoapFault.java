/*
 * Stand-in for ksoap2-android (no registry serves it): only the members this app calls. It writes a
 * real SOAP envelope with kxml2, posts it with its action and parses the answer.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String message) {
        super(message);
    }
}
