/*
 * Builds the HTTP request for one reverse-geocode lookup of a "lat,lon" location string. On
 * construction it decrypts the access and secret keys into static fields, at most once each. It
 * then asks UrlSigner for the signature over the same parameters and fills the URL template with
 * key, location and signature. The response body goes as a raw String to the callback that
 * ReverseGeocoder sets.
 */
package com.obterel.yuerbao.time.edit.geo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.DesCipher;

public class ReverseGeocodeRequest extends BaseApiRequest<String> {
    /**
     * Placeholders in order are access key, location and signature; the other parameters must
     * match, in order and value, those UrlSigner signs, since the signature covers them.
     */
    private String urlTemplate = "https://api.map.baidu.com/geocoder/v2/?ak=%s&callback=renderReverse&location=%s&output=json&pois=1&sn=%s";
    /**
     * Shared by every instance and filled on first construction; if decryption throws, the key
     * stays null and the next construction tries again.
     */
    private static String accessKey = null;
    private static String secretKey = null;
    private String encryptedAccessKey = "J6BHahuMBUf7usRvwOtMw5t5JoHiHMdJJGD0UZCZXuGJICv7C6gJpn==";
    private String encryptedSecretKey = "68i1rFm0MzEsib3CQsP3oJQyaZ6z+Kw9XT4s2QdAsoSWZVw4G6tUjf==";

    public ReverseGeocodeRequest(String location) {
        super();
        // Must run before the signing line below, which reads the static keys.
        buildCall();
        String signedUrl = UrlSigner.buildSignedUrl(accessKey, secretKey, location);
        setUrl(String.format(urlTemplate, accessKey, location, signedUrl));
        setApiType(1);
    }

    private void buildCall() {
        if (accessKey == null) {
            try {
                accessKey = DesCipher.decryptDes(encryptedAccessKey);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (secretKey == null) {
            try {
                secretKey = DesCipher.decryptDes(encryptedSecretKey);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
