// Stand-in for the CheckMobi Android SDK (com.checkmobi.sdk, not served): the phone verification
// service, answered in this process without network. Answers are computed from each request:
// RequestValidation(REVERSE_CLI, number) -> 200 {id, type, validation_info, dialing_number,
//   pin_hash = lowercase hex SHA-1 of the last three digits of dialing_number (the number the
//   service "calls" from)};
// RequestValidation(SMS, number) -> 200 {id, type, validation_info, pin (the 4-digit PIN "sent")};
// VerifyPin / CheckValidationStatus -> 200 {validated}; HangupCall -> 204; unknown id -> 404;
// a number without digits -> 400. Callbacks run on the main looper.
package com.checkmobi.sdk;

import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class CheckMobiService {
    private static CheckMobiService instance;

    private final Map<String, Validation> validations = new HashMap<>();
    private final Random random = new Random();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * baseUrl, secretKey and useServerHangup are stored but read by no method, since no request
     * leaves the process; the real SDK uses them for its calls to the service.
     */
    private String baseUrl;
    private String secretKey;
    private boolean useServerHangup;

    private static class Validation {
        ValidationType type;
        String number;
        String pin;
        boolean validated;
    }

    public static synchronized CheckMobiService getInstance() {
        if (instance == null) {
            instance = new CheckMobiService();
        }
        return instance;
    }

    public void SetBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void SetSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void SetUseServerHangup(boolean useServerHangup) {
        this.useServerHangup = useServerHangup;
    }

    public synchronized void RequestValidation(ValidationType type, String number, AsyncResponse response) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            answer(response, 400, null, "invalid phone number: " + number);
            return;
        }
        Validation v = new Validation();
        v.type = type;
        v.number = digits;
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        validations.put(id, v);

        Map<String, Object> result = new HashMap<>();
        Map<String, Object> info = new HashMap<>();
        info.put("e164_format", "+" + digits);
        result.put("id", id);
        result.put("type", type.name().toLowerCase());
        result.put("validation_info", info);
        if (type == ValidationType.REVERSE_CLI) {
            // The service calls the user from a number of its own; the app checks the caller id.
            String dialing = "44" + (7000000000L + (long) (random.nextDouble() * 999999999L));
            v.pin = dialing.substring(dialing.length() - 3);
            result.put("dialing_number", dialing);
            result.put("pin_hash", sha1Hex(v.pin));
        } else {
            v.pin = String.format("%04d", random.nextInt(10000));
            // The PIN is returned in the answer so a test can enter it; the real service only
            // sends it by SMS to the number.
            result.put("pin", v.pin);
        }
        answer(response, 200, result, null);
    }

    public synchronized void VerifyPin(ValidationType type, String id, String pin, AsyncResponse response) {
        Validation v = id == null ? null : validations.get(id);
        if (v == null || v.type != type) {
            answer(response, 404, null, "validation not found: " + id);
            return;
        }
        v.validated = v.validated || v.pin.equals(pin);
        answer(response, 200, validated(v), null);
    }

    public synchronized void CheckValidationStatus(String id, AsyncResponse response) {
        Validation v = id == null ? null : validations.get(id);
        if (v == null) {
            answer(response, 404, null, "validation not found: " + id);
        } else {
            answer(response, 200, validated(v), null);
        }
    }

    public synchronized void HangupCall(String id, AsyncResponse response) {
        Validation v = id == null ? null : validations.get(id);
        if (v == null || v.type != ValidationType.REVERSE_CLI) {
            answer(response, 404, null, "no call for validation: " + id);
        } else {
            // No call is placed or ended here; any known reverse-CLI validation simply gets 204.
            answer(response, 204, null, null);
        }
    }

    private static Map<String, Object> validated(Validation v) {
        Map<String, Object> result = new HashMap<>();
        result.put("validated", v.validated);
        return result;
    }

    private void answer(final AsyncResponse response, final int status, final Map<String, Object> result, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                response.OnRequestCompleted(status, result, error);
            }
        });
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
