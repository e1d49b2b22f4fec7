/*
 * Stand-in for the app's XMPP server: Apache Vysper, embedded, for the service the app names. Each
 * user's account is the user id with the auth token the HTTP login gave as its password.
 */
package com.evvozo.driftbottle.stubserver;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.server.XMPPServer;

public class ImServer {

    private final XMPPServer server;
    private final AccountManagement accounts;
    private final String domain;

    public ImServer(String domain, int port) throws Exception {
        this.domain = domain;
        StorageProviderRegistry registry = new MemoryStorageProviderRegistry();
        accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
        server = new XMPPServer(domain);
        TCPEndpoint endpoint = new TCPEndpoint();
        endpoint.setPort(port);
        server.addEndpoint(endpoint);
        server.setStorageProviderRegistry(registry);
        server.start();
        // The app connects with SecurityMode.disabled: no TLS.
        server.getServerRuntimeContext().getServerFeatures().setStartTLSRequired(false);
    }

    /** Creates the account or sets its password to the user's new auth token. */
    public synchronized void setAccount(String userId, String auth) {
        try {
            EntityImpl jid = EntityImpl.parse(userId + "@" + domain);
            if (accounts.verifyAccountExists(jid)) {
                accounts.changePassword(jid, auth);
            } else {
                accounts.addUser(jid, auth);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
    }
}
