/*
 * Runnable that delivers one response string to the listener wrapped by its
 * LoggingResponseListener, on whatever thread runs it.
 */
package net.rentarex;

class ResponseDispatch implements Runnable {
    final LoggingResponseListener owner;
    final String response;

    ResponseDispatch(LoggingResponseListener owner, String response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        this.owner.listener.onResponse(this.response);
    }
}
