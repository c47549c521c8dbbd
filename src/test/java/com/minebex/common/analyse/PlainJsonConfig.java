/*
 * Supplies an AnalyseConfig whose codec writes events with Gson and leaves the JSON unencrypted,
 * so tests can search the posted body for plain fields.
 */
package com.minebex.common.analyse;

import com.google.gson.Gson;
import com.minebex.common.analyse.strategy.EventCodec;
import com.minebex.common.analyse.strategy.EventFilter;
import com.minebex.common.analyse.strategy.EventMarker;
import com.minebex.common.analyse.strategy.ParamsEnricher;

import java.util.List;

/** The tracker's settings for tests: events as plain JSON, no filters, sampling or extra params; every batch answers 0. */
public class PlainJsonConfig implements AnalyseConfig {
    @Override
    public EventCodec getTransport() {
        return new EventCodec() {
            @Override
            public String serialize(Object o) {
                // Builds a new Gson on each call, so no state is shared between serializations.
                return new Gson().toJson(o);
            }

            @Override
            public String encrypt(String jsonStr) {
                // Returns its input unchanged: the string Gson wrote is exactly what is sent.
                return jsonStr;
            }
        };
    }

    @Override
    public List<EventFilter> getEventFilters() {
        return null;
    }

    @Override
    public EventMarker getSampleStrategy() {
        return null;
    }

    @Override
    public List<ParamsEnricher> getParamProviders() {
        return null;
    }

    @Override
    public int parseResponseCode(String body, String signKey) {
        // AnalyseUploadTest overrides this method to capture each body and choose the code.
        return 0;
    }
}
