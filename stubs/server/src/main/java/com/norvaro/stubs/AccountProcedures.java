package com.norvaro.stubs;

import java.util.Map;

/** The company server stand-in's procedures for orders and accounts: parties, products, transporters, cities, ledgers, outstanding. */
class AccountProcedures {

    /** The reply to proc, or null when proc is not one of these. */
    static String run(StubServer s, StubServer.Company c, String proc, Map<String, String> p) throws Exception {
        switch (proc) {
            default:
                return null;
        }
    }
}
