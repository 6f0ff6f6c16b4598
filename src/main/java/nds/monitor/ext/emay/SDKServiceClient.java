/*
 * Builds typed SOAP proxies for the SDKClient contract with XFire. The constructor first derives a
 * service model from SDKClient's annotations with one SOAP 1.1 binding, then registers a single
 * endpoint that puts that binding at a fixed address. Callers get a proxy through getSDKService or
 * getEndpoint, and each call makes a new proxy from the shared static factory.
 */
package nds.monitor.ext.emay;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.XFireRuntimeException;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.annotations.AnnotationServiceFactory;
import org.codehaus.xfire.annotations.jsr181.Jsr181WebAnnotations;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.jaxb2.JaxbTypeRegistry;
import org.codehaus.xfire.service.Endpoint;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.transport.TransportManager;

public class SDKServiceClient {

    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();
    private HashMap endpoints = new HashMap();
    private Service service;

    public SDKServiceClient() {
        // create() must run first because it sets service and registers the SDKServiceBinding
        // binding that this endpoint names; in the other order addEndpoint would be called on a
        // null service.
        create();
        Endpoint SDKServiceEP = service.addEndpoint(new QName("http://emay.ext.monitor.nds", "SDKService"), new QName("http://emay.ext.monitor.nds", "SDKServiceBinding"), "http://sdk.emay.example:8080/sdk/SDKService");
        endpoints.put(new QName("http://emay.ext.monitor.nds", "SDKService"), SDKServiceEP);
    }

    public Object getEndpoint(Endpoint endpoint) {
        try {
            // The checked MalformedURLException is rethrown as XFire's unchecked runtime
            // exception, so callers need no throws clause.
            return proxyFactory.create((endpoint).getBinding(), (endpoint).getUrl());
        } catch (MalformedURLException e) {
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }

    public Object getEndpoint(QName name) {
        Endpoint endpoint = ((Endpoint) endpoints.get((name)));
        // Only the SDKService name is registered by this class, so any other name fails here.
        if (endpoint == null) {
            throw new IllegalStateException("No such endpoint!");
        }
        return getEndpoint(endpoint);
    }

    public Collection getEndpoints() {
        return endpoints.values();
    }

    private void create() {
        TransportManager tm = (XFireFactory.newInstance().getXFire().getTransportManager());
        HashMap props = new HashMap();
        props.put("annotations.allow.interface", true);
        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), tm, new AegisBindingProvider(new JaxbTypeRegistry()));
        // The factory's own binding creation is turned off, and the SOAP 1.1 binding is added
        // below under the name the endpoint refers to.
        asf.setBindingCreationEnabled(false);
        service = asf.create((nds.monitor.ext.emay.SDKClient.class), props);
        asf.createSoap11Binding(service, new QName("http://emay.ext.monitor.nds", "SDKServiceBinding"), "http://schemas.xmlsoap.org/soap/http");
    }

    public SDKClient getSDKService() {
        return ((SDKClient) getEndpoint(new QName("http://emay.ext.monitor.nds", "SDKService")));
    }
}
