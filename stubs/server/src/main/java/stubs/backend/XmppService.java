package stubs.backend;

import com.google.gson.JsonObject;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.UUID;

/**
 * Stands in for the app's XMPP service: an Apache Vysper server for the domain 127.0.0.1 on
 * 127.0.0.1:5222, holding the user service's accounts (user id and password), and the service
 * user "userservice" that XmppManager talks to. That user is a Smack client of this server: it
 * answers each request message (JSON body with "type") with {"reply": type, "result": ...} after
 * doing the work in the user service, relays chat messages to the members of their circle
 * (destType 1) or activity (2), and pushes notices as headline messages.
 */
class XmppService {
    static final int PORT = 5222;
    static final String DOMAIN = "127.0.0.1";
    static final String SERVICE_USER = "userservice";

    private final UserService users;
    private final MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
    private final AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
    private XMPPServer server;
    private XMPPTCPConnection service;

    XmppService(UserService users) {
        this.users = users;
        users.passwordListener = this::setPassword;
        users.noticeListener = (to, notice) -> send(to, Message.Type.headline, notice.toString());
    }

    private void setPassword(int userId, String password) {
        try {
            EntityImpl user = EntityImpl.parse(userId + "@" + DOMAIN);
            if (accounts.verifyAccountExists(user)) {
                accounts.changePassword(user, password);
            } else {
                accounts.addUser(user, password);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Vysper's own TCP endpoint listens on every interface; this one listens on the loopback
     * address only.
     */
    private static class LoopbackEndpoint implements Endpoint {
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;
        private final ExecutorFilter executor = new ExecutorFilter();

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws java.io.IOException {
            acceptor = new NioSocketAcceptor();
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.getFilterChain().addLast("wholeStanzas", new WholeStanzaFilter());
            acceptor.getFilterChain().addLast("executorFilter", executor);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                /**
                 * Vysper offers SASL only once a session is encrypted (STARTTLS); on loopback the
                 * stand-in lets a session authenticate without TLS, as the app's client asks.
                 */
                @Override
                public void sessionCreated(IoSession session) throws Exception {
                    super.sessionCreated(session);
                    ((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
                            .setState(SessionState.ENCRYPTED);
                }
            };
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
            ((java.util.concurrent.ExecutorService) executor.getExecutor()).shutdownNow();
        }
    }

    /**
     * Vysper 0.7 races on a restarted stream (after SASL success): the thread answering the
     * client's new stream header resets the session's "opening stanza written" flag, writes the
     * header and only then sets the flag again, while another thread may already answer the
     * client's next stanza (the resource bind). That reply, seeing the flag unset, goes out as an
     * opener: an XML declaration before it and no closing tag, and the client's parser fails
     * ("processing instructions must not start with xml" at 1:435) or waits for the reply until
     * its timeout. Only a stream header is ever written open; every other stanza is written whole.
     */
    private static class WholeStanzaFilter extends IoFilterAdapter {
        @Override
        public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
            if (request.getMessage() instanceof StanzaWriteInfo) {
                StanzaWriteInfo info = (StanzaWriteInfo) request.getMessage();
                if (info.isWriteProlog() && !"stream".equals(info.getStanza().getName())) {
                    request = new DefaultWriteRequest(new StanzaWriteInfo(info.getStanza(), false),
                            request.getFuture(), request.getDestination());
                }
            }
            next.filterWrite(session, request);
        }
    }

    void start(File keystore, String password) throws Exception {
        server = new XMPPServer(DOMAIN);
        server.addEndpoint(new LoopbackEndpoint());
        server.setStorageProviderRegistry(storage);
        server.setTLSCertificateInfo(keystore, password);
        server.start();

        String servicePassword = UUID.randomUUID().toString();
        accounts.addUser(EntityImpl.parse(SERVICE_USER + "@" + DOMAIN), servicePassword);
        service = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(DOMAIN).setPort(PORT).setServiceName(DOMAIN)
                .setUsernameAndPassword(SERVICE_USER, servicePassword).setResource("service")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        service.addAsyncStanzaListener(this::onMessage, MessageTypeFilter.NORMAL_OR_CHAT);
        service.setPacketReplyTimeout(30000); // on a busy machine the login can take longer than 5 s
        service.connect();
        service.login();
    }

    void stop() {
        if (service != null) {
            service.disconnect();
        }
        if (server != null) {
            server.stop();
            stopVysperThreads();
        }
    }

    /**
     * Vysper's stop() leaves the thread pools of its stanza processor and message relays running;
     * they are ended here.
     */
    private void stopVysperThreads() {
        try {
            ServerRuntimeContext context = server.getServerRuntimeContext();
            shutdownExecutor(context.getStanzaProcessor());
            for (String name : new String[]{"internalRelay", "externalRelay"}) {
                java.lang.reflect.Field relay = StanzaRelayBroker.class.getDeclaredField(name);
                relay.setAccessible(true);
                shutdownExecutor(relay.get(context.getStanzaRelay()));
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    private static void shutdownExecutor(Object owner) throws ReflectiveOperationException {
        java.lang.reflect.Field executor = owner.getClass().getDeclaredField("executor");
        executor.setAccessible(true);
        ((java.util.concurrent.ExecutorService) executor.get(owner)).shutdownNow();
    }

    private void send(Object to, Message.Type type, String body) {
        try {
            Message message = new Message(to.toString().contains("@") ? to.toString() : to + "@" + DOMAIN, type);
            message.setBody(body);
            service.sendStanza(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMessage(Stanza stanza) {
        Message message = (Message) stanza;
        if (message.getBody() == null) {
            return;
        }
        int from = Integer.parseInt(XmppStringUtils.parseLocalpart(message.getFrom()));
        JsonObject body = UserService.parse(message.getBody());
        if (message.getType() == Message.Type.chat) {
            for (int member : users.chatMembers(body.get("destType").getAsInt(), UserService.str(body, "groupId"))) {
                if (member != from) {
                    send(member, Message.Type.chat, message.getBody());
                }
            }
            return;
        }
        int type = body.get("type").getAsInt();
        JsonObject reply = new JsonObject();
        String result;
        try {
            switch (type) {
                case 1: result = users.requestFriend(from, UserService.str(body, "to")); break;
                case 4: result = users.agreeFriend(from, UserService.str(body, "messageId")); break;
                case 10: result = users.deleteFriend(from, UserService.str(body, "userId")); break;
                case 30: result = users.inviteToFamily(from, UserService.str(body, "to"),
                        Integer.parseInt(UserService.str(body, "groupId"))); break;
                case 31: result = users.deleteFamilyMember(from, Integer.parseInt(UserService.str(body, "groupId")),
                        Integer.parseInt(UserService.str(body, "userId"))); break;
                case 0: case 6: case 8: case 32: result = users.processNotice(from, type, UserService.str(body, "id")); break;
                case 40:
                    reply = users.awardPoints(from, UserService.str(body, "tag"));
                    result = UserService.str(reply, "result");
                    break;
                case 41: result = users.createActivity(from, UserService.str(body, "activity"),
                        UserService.str(body, "users"), picture(body)); break;
                case 42: result = users.modifyUserInfo(from, body.getAsJsonArray("fields"), picture(body)); break;
                case 43: result = users.createCircle(from, UserService.str(body, "circle")); break;
                default: result = "500";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = "500";
        }
        reply.addProperty("reply", type);
        reply.addProperty("result", result);
        send(message.getFrom(), Message.Type.normal, reply.toString());
    }

    /** The Base64 picture a request carries in "image", or null. */
    private static byte[] picture(JsonObject body) {
        String image = UserService.str(body, "image");
        return image.isEmpty() ? null : Base64.getDecoder().decode(image);
    }
}
