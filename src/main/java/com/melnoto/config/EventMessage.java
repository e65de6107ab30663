/*
 * Holds a type string; the constructor replaces the default "0".
 */
package com.melnoto.config;

public class EventMessage {

    public String type = "0";
     

    public EventMessage(String type) {
        this.type = type;
    }

}
