/*
 * XFire client factory for the esmsservicePortType contract. The constructor first builds a
 * service model from that interface's annotations, with two explicit SOAP 1.1 bindings: one over
 * HTTP and one over XFire's in-process local transport. It then registers one endpoint per binding
 * in a map keyed by port name. Callers ask for a port and get a typed proxy built from that
 * endpoint's binding and URL, and the overloads that take a URL repoint only the proxy they
 * return.
 */
package com.sylazo.webservice;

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

public class esmsserviceClient 
{

    /**
     * Static, so a single proxy factory serves every instance of this class.
     */
    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();
    
    /**
     * Maps each port QName to its Endpoint. Only the constructor fills it, so a lookup for any
     * other name fails.
     */
    private HashMap endpoints = new HashMap();
    private Service service0;
    
    public esmsserviceClient()
    {
        // This call must come first, because addEndpoint below needs service0 and the binding
        // QNames that create0 registers on it.
        create0();

        // This binding QName has to match the HTTP binding that create0 passes to
        // createSoap11Binding.
        Endpoint esmsserviceHttpPortEP = service0.addEndpoint(new QName("http://service.webservice.sylazo.com", "esmsserviceHttpPort"), new QName("http://service.webservice.sylazo.com", "esmsserviceHttpBinding"), "http://hl.my2my.cn/services/esmsservice");
        endpoints.put(new QName("http://service.webservice.sylazo.com", "esmsserviceHttpPort"), esmsserviceHttpPortEP);
        Endpoint esmsservicePortTypeLocalEndpointEP = service0.addEndpoint(new QName("http://service.webservice.sylazo.com", "esmsservicePortTypeLocalEndpoint"), new QName("http://service.webservice.sylazo.com", "esmsservicePortTypeLocalBinding"), "xfire.local://esmsservice");
        endpoints.put(new QName("http://service.webservice.sylazo.com", "esmsservicePortTypeLocalEndpoint"), esmsservicePortTypeLocalEndpointEP);
    }

    public Object getEndpoint(Endpoint endpoint)
    {
        try {
            // Asks proxyFactory.create for a proxy on every call, using the endpoint's binding and
            // URL.
            return proxyFactory.create((endpoint).getBinding(), (endpoint).getUrl());
        } catch (MalformedURLException e) {
            // Wraps the checked exception, so callers of these getters do not have to declare it.
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }
    
    public Object getEndpoint(QName name)
    {
        Endpoint endpoint = (Endpoint) endpoints.get(name);
        if (endpoint == null) {
            // Only the two port names registered in the constructor resolve; any other name ends
            // here.
            throw new IllegalStateException("No such endpoint!");
        }
        return getEndpoint(endpoint);
    }
    
    public Collection getEndpoints()
    {
        // Returns the map's live values view, not a copy.
        return endpoints.values();
    }
    
    private void create0()
    {
        TransportManager tm = XFireFactory.newInstance().getXFire().getTransportManager();
        HashMap props = new HashMap();
        props.put("annotations.allow.interface", true);

        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), tm, new AegisBindingProvider(new JaxbTypeRegistry()));
        // With automatic binding creation turned off, the service's bindings come only from the
        // two explicit calls below.
        asf.setBindingCreationEnabled(false);
        service0 = asf.create((com.sylazo.webservice.esmsservicePortType.class), props);
        asf.createSoap11Binding(service0, new QName("http://service.webservice.sylazo.com", "esmsservicePortTypeLocalBinding"), "urn:xfire:transport:local");
        asf.createSoap11Binding(service0, new QName("http://service.webservice.sylazo.com", "esmsserviceHttpBinding"), "http://schemas.xmlsoap.org/soap/http");
    }

    public esmsservicePortType getesmsserviceHttpPort()
    {
        return (esmsservicePortType) getEndpoint(new QName("http://service.webservice.sylazo.com", "esmsserviceHttpPort"));
    }
    
    public esmsservicePortType getesmsserviceHttpPort(String url)
    {
        esmsservicePortType var = getesmsserviceHttpPort();
        // Changes the URL on this proxy's Client only. The registered endpoint keeps its address,
        // so the next call to the no-argument getter targets the built-in address again.
        Client.getInstance(var).setUrl(url);
        return var;
    }
    
    public esmsservicePortType getesmsservicePortTypeLocalEndpoint()
    {
        return (esmsservicePortType) getEndpoint(new QName("http://service.webservice.sylazo.com", "esmsservicePortTypeLocalEndpoint"));
    }
    
    public esmsservicePortType getesmsservicePortTypeLocalEndpoint(String url)
    {
        esmsservicePortType var = getesmsservicePortTypeLocalEndpoint();
        Client.getInstance(var).setUrl(url);
        return var;
    }



}
