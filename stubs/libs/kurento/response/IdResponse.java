// Stand-in for the kurento.response classes of a local signalling module, which no package registry serves: only the members this project calls.
package kurento.response;

/** The kind of a signalling server message, from its "id" string. */
public enum IdResponse {
    TRANSLATION_INIT_RESPONSE("translationInitResponse"),
    REGISTER_RESPONSE("registerResponse"),
    INCOMING_CALL("incomingCall"),
    CALL_RESPONSE("callResponse"),
    ICE_CANDIDATE("iceCandidate"),
    START_COMMUNICATION("startCommunication"),
    STOP_COMMUNICATION("stopCommunication"),
    SERVER_PING("serverPing"),
    UN_KNOWN("");

    private final String id;

    IdResponse(String id) {
        this.id = id;
    }

    /** The constant for {@code id}, or UN_KNOWN for a missing or unknown id. */
    public static IdResponse fromId(String id) {
        for (IdResponse value : values()) {
            if (value != UN_KNOWN && value.id.equals(id)) return value;
        }
        return UN_KNOWN;
    }
}
