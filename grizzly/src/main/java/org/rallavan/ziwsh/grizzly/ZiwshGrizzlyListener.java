/*
 * Handles web socket events for one request: the token and secret from the request path, and the
 * host name, are recorded as fields, then open and each text message are handed to the delegate
 * together with the connection store. Each event runs inside a new unit of work taken from the
 * transaction manager, which is enacted and then waited on. The path parameters must arrive before
 * open, or the delegate receives null token and secret.
 */
package org.rallavan.ziwsh.grizzly;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.cbtxstore.gls.GLUnitOfWork;
import org.rallavan.server.tda.ProvideHostInfo;
import org.rallavan.server.tda.WSReceiver;
import org.rallavan.servlet.tda.ParameterSource;
import org.rallavan.servlet.tda.RequestPathParameters;
import org.rallavan.tdastore.TxManager;
import org.rallavan.ziwsh.intf.Param;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.intf.ZiwshListenerDelegate;

public class ZiwshGrizzlyListener implements WSReceiver, ProvideHostInfo, RequestPathParameters {
    private final static Logger logger = LoggerFactory.getLogger("ZiwshGrizzlyListener");
    private GrizzlyConnectionStore connStore;
    private ZiwshListenerDelegate delegate;
    protected String host;
    protected String token;
    protected String secret;
    private TxManager txmanager;

    public ZiwshGrizzlyListener(@Param("txmanager") TxManager txmgr, @Param("connStore") GrizzlyConnectionStore connStore,
            @Param("delegate") ZiwshListenerDelegate delegate) {
        this.txmanager = txmgr;
        this.connStore = connStore;
        this.delegate = delegate;
        logger.info("Created a new ZiWSH Grizzly Listener");
    }

    /**
     * Replaces all three collaborators after construction, overriding the ones given to the
     * constructor.
     */
    protected void connect(TxManager txmgr, GrizzlyConnectionStore store, ZiwshListenerDelegate delegate) {
        this.txmanager = txmgr;
        this.connStore = store;
        this.delegate = delegate;
    }

    @Override
    public void provideHost(String name, int port) {
        // Only the name is kept; the port is ignored.
        this.host = name;
    }

    @Override
    public void hasSegment(String segment) {
    }

    @Override
    public void integerValue(String name, int value, ParameterSource source) {
    }

    @Override
    public void doubleValue(String name, double value, ParameterSource source) {
    }

    @Override
    public void stringValue(String name, String value, ParameterSource source) {
        // Only the "token" and "secret" parameters are kept; a repeated name overwrites the
        // earlier value, and any other name is dropped.
        if ("token".equals(name))
            this.token = value;
        else if ("secret".equals(name))
            this.secret = value;
    }

    @Override
    public void open(WSResponder r) {
        // The result of newUnit is cast through Object, so anything other than a GLUnitOfWork
        // fails here with ClassCastException.
        GLUnitOfWork uow = (GLUnitOfWork) (Object) txmanager.newUnit();
        logger.info("Received open request with " + r + " and " + token);
        delegate.open(connStore, uow, host, token, secret, r);
        // Waiting after enact blocks the event thread until the unit finishes, so the next event
        // is not handled until this open's work completes.
        uow.enact();
        uow.waitForResult();
    }

    @Override
    public void onText(WSResponder r, String text) {
        GLUnitOfWork uow = (GLUnitOfWork) (Object) txmanager.newUnit();
        logger.info("Received text " + text);
        // Unlike open, the secret is not passed on when handling text.
        delegate.handle(connStore, uow, host, token, r, text);
        uow.enact();
        uow.waitForResult();
    }

    @Override
    public void close(Object responder) {
    }

    @Override
    public void error() {
    }

}
