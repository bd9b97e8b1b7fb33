// Stand-in for the kurento.response classes of a local signalling module, which no package registry serves: only the members this project calls.
package kurento.response;

/** The outcome a signalling server reports in a message's "response" string. */
public enum TypeResponse {
    ACCEPTED("accepted"),
    REJECTED("rejected");

    private final String response;

    TypeResponse(String response) {
        this.response = response;
    }

    /** ACCEPTED only for "accepted"; a missing or any other value counts as REJECTED. */
    public static TypeResponse fromResponse(String response) {
        return ACCEPTED.response.equalsIgnoreCase(response) ? ACCEPTED : REJECTED;
    }
}
