/*
 * Only CODE_PARSE maps to NO_FILL; every other code, known or not, becomes INTERNAL, so a parse
 * failure reaches mediation as no fill.
 */
package com.ironsource.adapters.custom.tornerel;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.tornerel.tax.api.TorneRelAdError;

/** Maps a TorneRel error to the mediation's error type. */
public class ErrorUtils {

    public static AdapterErrorType getType(TorneRelAdError error) {
        if (error.getCode() == TorneRelAdError.CODE_PARSE) {
            return AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL;
        }
        return AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
    }
}
