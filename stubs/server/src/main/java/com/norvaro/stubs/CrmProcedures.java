package com.norvaro.stubs;

import java.util.Map;

/** The company server stand-in's procedures for CRM: activities, tours, tasks, calendar, contacts and leads, expenses, check-in and GPS. */
class CrmProcedures {

    /** The reply to proc, or null when proc is not one of these. */
    static String run(StubServer s, StubServer.Company c, String proc, Map<String, String> p) throws Exception {
        switch (proc) {
            default:
                return null;
        }
    }
}
