/*
 * An empty public class with only the implicit no-argument constructor.
 */
package com.norvinex.socket.support;

public class SocketIOClient {

}
