/*
 * Stand-in for the app's XMPP server: Apache Vysper, embedded, for the service the app names. Each
 * user's account is the user id with the auth token the HTTP login gave as its password. Messages
 * that carry the app's event element (x, jabber:x:event) go to the hook (Api), which keeps them and
 * tells the receiver, as the app's IMReceiver expects; other stanzas Vysper handles itself. A second
 * login of a user ends the first session with a conflict, as the app's IMService expects.
 */
package com.evvozo.driftbottle.stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

public class ImServer {

    static final String EVENT_NS = "jabber:x:event";

    /** Takes a message with the app's event element; true when it is handled (not relayed as is). */
    public interface Hook {
        boolean message(String fromUserId, String toUserId, String id, Map<String, String> event, String body);
    }

    private final XMPPServer server;
    private final AccountManagement accounts;
    private final String domain;
    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
    Hook hook;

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
                // Vysper marks a write as its stream's opening one (prolog, left unclosed) from a flag that its threads share
                // unguarded: now and then a reply goes out as an unclosed opening element, or a stream's header as a closed
                // one, and the client's stream breaks. The stream element alone opens a stream.
                acceptor.getFilterChain().addLast("openingStanza", new IoFilterAdapter() {
                    @Override
                    public void filterWrite(NextFilter next, IoSession s, WriteRequest w) throws Exception {
                        if (w.getMessage() instanceof StanzaWriteInfo) {
                            StanzaWriteInfo info = (StanzaWriteInfo) w.getMessage();
                            boolean opening = "stream".equals(info.getStanza().getName());
                            if (info.isWriteProlog() != opening) {
                                w = new DefaultWriteRequest(new StanzaWriteInfo(info.getStanza(), opening), w.getFuture(), w.getDestination());
                            }
                        }
                        next.filterWrite(s, w);
                    }
                });
                XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                    // The app connects without TLS (SecurityMode.disabled): each session starts
                    // where Vysper would be after TLS, so it offers SASL at once.
                    @Override
                    public void sessionCreated(IoSession s) throws Exception {
                        super.sessionCreated(s);
                        ((SessionStateHolder) s.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
                    }

                    @Override
                    public void messageReceived(IoSession s, Object m) throws Exception {
                        if (!(m instanceof Stanza) || !hooked((Stanza) m, (SessionContext) s.getAttribute(ATTRIBUTE_VYSPER_SESSION))) {
                            super.messageReceived(s, m);
                        }
                        if (m instanceof Stanza && !((Stanza) m).getInnerElementsNamed("bind", "urn:ietf:params:xml:ns:xmpp-bind").isEmpty()) {
                            endEarlierSessions((SessionContext) s.getAttribute(ATTRIBUTE_VYSPER_SESSION));
                        }
                    }
                };
                handler.setServerRuntimeContext(context);
                acceptor.setHandler(handler);
                acceptor.setReuseAddress(true);
                for (int tries = 0; ; tries++) {
                    try {
                        acceptor.bind(new InetSocketAddress(StubServers.HOST, port));
                        break;
                    } catch (java.net.BindException e) {
                        // the port of a server just stopped may take a moment to come free
                        if (tries == 50) {
                            throw e;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException stop) {
                            throw e;
                        }
                    }
                }
            }

            public void stop() {
                acceptor.unbind();
                acceptor.dispose(true);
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

    private boolean hooked(Stanza st, SessionContext session) throws Exception {
        if (hook == null || !"message".equals(st.getName()) || session == null || session.getInitiatingEntity() == null) {
            return false;
        }
        List<XMLElement> xs = st.getInnerElementsNamed("x", EVENT_NS);
        if (xs.isEmpty()) {
            return false;
        }
        Map<String, String> event = new LinkedHashMap<>();
        for (XMLElement e : xs.get(0).getInnerElements()) {
            event.put(e.getName(), e.getInnerText() == null ? "" : e.getInnerText().getText());
        }
        List<XMLElement> bodies = st.getInnerElementsNamed("body");
        String body = bodies.isEmpty() || bodies.get(0).getInnerText() == null ? null : bodies.get(0).getInnerText().getText();
        Entity to = st.getTo();
        return hook.message(session.getInitiatingEntity().getNode(), to == null ? null : to.getNode(),
                st.getAttributeValue("id"), event, body);
    }

    /** A user's new session, as from another phone, ends the earlier ones with a conflict stream error, as XMPP servers do. */
    private void endEarlierSessions(SessionContext session) {
        if (session == null || session.getInitiatingEntity() == null) {
            return;
        }
        for (SessionContext earlier : new java.util.ArrayList<>(session.getServerRuntimeContext().getResourceRegistry().getSessions(session.getInitiatingEntity()))) {
            if (earlier != session) {
                // written as the session's writer writes it, on its connection, whose write future tells when the error is out;
                // only then is the session ended, as its close (Vysper's) drops what is not yet written
                for (IoSession connection : acceptor.getManagedSessions().values()) {
                    if (connection.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION) == earlier) {
                        connection.write(new StanzaWriteInfo(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT,
                                earlier.getXMLLang(), "logged in elsewhere", null), false))
                                .addListener(written -> earlier.endSession(SessionContext.SessionTerminationCause.STREAM_ERROR));
                    }
                }
            }
        }
    }

    /** Sends the user a message from the server with the app's event element. */
    public void send(String userId, String id, Map<String, String> event, String body) {
        try {
            StanzaBuilder b = StanzaBuilder.createMessageStanza(EntityImpl.parse(domain), EntityImpl.parse(userId + "@" + domain),
                    MessageStanzaType.CHAT, null, body);
            if (id != null) {
                b.addAttribute("id", id);
            }
            b.startInnerElement("x", EVENT_NS);
            for (Map.Entry<String, String> e : event.entrySet()) {
                b.startInnerElement(e.getKey(), EVENT_NS).addText(e.getValue()).endInnerElement();
            }
            b.endInnerElement();
            server.getServerRuntimeContext().getStanzaRelay().relay(EntityImpl.parse(userId + "@" + domain), b.build(),
                    IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
