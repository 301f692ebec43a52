/*
 * Returns the reply text unchanged, without parsing it or checking for msg.
 */
package net.drariria.parser;

public class JoinParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String mess) {

        return mess;
    }
}
