/*
 * Stand-in for the app's XMPP server: Apache Vysper, embedded, for the service the app names. Each
 * user's account is the user id with the auth token the HTTP login gave as its password.
 */
package com.evvozo.driftbottle.stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;

public class ImServer {

    private final XMPPServer server;
    private final AccountManagement accounts;
    private final String domain;
    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();

    public ImServer(String domain, int port) throws Exception {
        this.domain = domain;
        StorageProviderRegistry registry = new MemoryStorageProviderRegistry();
        accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
        server = new XMPPServer(domain);
        server.addEndpoint(new Endpoint() {
            ServerRuntimeContext context;

            public void setServerRuntimeContext(ServerRuntimeContext c) {
                context = c;
            }

            // as Vysper's TCPEndpoint, bound to this machine only
            public void start() throws IOException {
                acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
                XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                    // The app connects without TLS (SecurityMode.disabled): each session starts
                    // where Vysper would be after TLS, so it offers SASL at once.
                    @Override
                    public void sessionCreated(IoSession s) throws Exception {
                        super.sessionCreated(s);
                        ((SessionStateHolder) s.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
                    }
                };
                handler.setServerRuntimeContext(context);
                acceptor.setHandler(handler);
                acceptor.setReuseAddress(true);
                acceptor.bind(new InetSocketAddress("127.0.0.1", port));
            }

            public void stop() {
                acceptor.dispose();
            }
        });
        server.setStorageProviderRegistry(registry);
        // Vysper builds its TLS context at start: an empty key store serves, as no client uses TLS.
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(null, null);
        ByteArrayOutputStream store = new ByteArrayOutputStream();
        ks.store(store, "stand-in".toCharArray());
        server.setTLSCertificateInfo(new ByteArrayInputStream(store.toByteArray()), "stand-in");
        server.start();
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
