/*
 * Declares the contract for a non-blocking StAX reader. It extends XMLStreamReader2, and
 * EVENT_INCOMPLETE signals that the reader needs more input before it can report another event.
 * Its typed accessors come in two groups. The getAttributeAs* methods pick an attribute by the
 * index i. The getElementAs* and readElementAs* methods work on the current element's content.
 * Validation hooks, property and feature access, and the input feeder of type F complete the
 * contract.
 */
package com.fasterxml.aalto;

import com.fasterxml.aalto.impl.IoStreamException;
import com.fasterxml.aalto.in.ReaderConfig;

import org.codehaus.stax2.AttributeInfo;
import org.codehaus.stax2.DTDInfo;
import org.codehaus.stax2.LocationInfo;
import org.codehaus.stax2.XMLStreamReader2;

import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.typed.Base64Variant;
import org.codehaus.stax2.typed.TypedArrayDecoder;
import org.codehaus.stax2.typed.TypedValueDecoder;
import org.codehaus.stax2.typed.TypedXMLStreamException;
import org.codehaus.stax2.validation.ValidationProblemHandler;
import org.codehaus.stax2.validation.XMLValidationSchema;
import org.codehaus.stax2.validation.XMLValidator;

/**
 * F is bound to an AsyncInputFeeder subtype, so getInputFeeder() returns that exact type without a
 * cast.
 */
public interface AsyncXMLStreamReader<F extends AsyncInputFeeder> extends XMLStreamReader2 {
    // Event returned when more input is needed before the next event can be parsed
    int EVENT_INCOMPLETE = 257;

    /**
     * This overload takes no Base64Variant, so the implementation chooses the variant.
     */
    byte[] getAttributeAsBinary(int i) throws TypedXMLStreamException;

    byte[] getAttributeAsBinary(int i, Base64Variant variant) throws TypedXMLStreamException;

    boolean getAttributeAsBoolean(int i) throws TypedXMLStreamException;

    BigDecimal getAttributeAsDecimal(int i) throws TypedXMLStreamException;

    double getAttributeAsDouble(int i) throws TypedXMLStreamException;

    double[] getAttributeAsDoubleArray(int i) throws TypedXMLStreamException;

    float getAttributeAsFloat(int i) throws TypedXMLStreamException;

    float[] getAttributeAsFloatArray(int i) throws TypedXMLStreamException;

    int getAttributeAsInt(int i) throws TypedXMLStreamException;

    int[] getAttributeAsIntArray(int i) throws TypedXMLStreamException;

    BigInteger getAttributeAsInteger(int i) throws TypedXMLStreamException;

    long getAttributeAsLong(int i) throws TypedXMLStreamException;

    long[] getAttributeAsLongArray(int i) throws TypedXMLStreamException;

    QName getAttributeAsQName(int i) throws TypedXMLStreamException;

    /**
     * Hands the values to the caller's TypedArrayDecoder instead of returning a fixed array type.
     */
    int getAttributeAsArray(int i, TypedArrayDecoder decoder) throws TypedXMLStreamException;

    void getAttributeAs(int i, TypedValueDecoder decoder) throws TypedXMLStreamException;

    /**
     * Finds the index i, by namespace URI and local name, that the index-based attribute getters
     * above take.
     */
    int getAttributeIndex(String namespaceUri, String localName);

    AttributeInfo getAttributeInfo();

    /**
     * Redeclared from XMLStreamReader2.
     */
    @Override
    DTDInfo getDTDInfo();

    int getDepth();

    /**
     * Deprecated, like setFeature below; setProperty and isPropertySupported are declared
     * alongside them.
     */
    @Deprecated
    Object getFeature(String name);

    F getInputFeeder();

    LocationInfo getLocationInfo();

    ReaderConfig getConfig();

    @Override
    NamespaceContext getNonTransientNamespaceContext();

    String getPrefixedName();

    /**
     * Writes to the given Writer and declares aalto's IoStreamException rather than
     * XMLStreamException.
     */
    int getText(Writer writer, boolean preserveContents) throws IoStreamException;

    boolean isEmptyElement();

    @Override
    boolean isPropertySupported(String name);

    @Override
    boolean setProperty(String name, Object value);

    @Deprecated
    void setFeature(String name, Object value);

    ValidationProblemHandler setValidationProblemHandler(ValidationProblemHandler problemHandler);

    /**
     * Both getElementAsBinary overloads declare the broader XMLStreamException, while the scalar
     * getElementAs* methods declare TypedXMLStreamException.
     */
    byte[] getElementAsBinary() throws XMLStreamException;

    byte[] getElementAsBinary(Base64Variant variant) throws XMLStreamException;

    boolean getElementAsBoolean() throws TypedXMLStreamException;

    BigDecimal getElementAsDecimal() throws TypedXMLStreamException;

    double getElementAsDouble() throws TypedXMLStreamException;

    float getElementAsFloat() throws TypedXMLStreamException;

    int getElementAsInt() throws TypedXMLStreamException;

    BigInteger getElementAsInteger() throws TypedXMLStreamException;

    long getElementAsLong() throws TypedXMLStreamException;

    QName getElementAsQName() throws TypedXMLStreamException;

    int readElementAsArray(TypedArrayDecoder decoder) throws XMLStreamException;

    /**
     * Like the other readElementAs*Array methods, it takes the caller's array with an offset and
     * length and returns an int.
     */
    int readElementAsBinary(byte[] buffer, int offset, int length) throws XMLStreamException;

    int readElementAsBinary(byte[] buffer, int offset, int length, Base64Variant variant) throws XMLStreamException;

    int readElementAsDoubleArray(double[] values, int offset, int length) throws XMLStreamException;

    int readElementAsFloatArray(float[] values, int offset, int length) throws XMLStreamException;

    int readElementAsIntArray(int[] values, int offset, int length) throws XMLStreamException;

    int readElementAsLongArray(long[] values, int offset, int length) throws XMLStreamException;

    void getElementAs(TypedValueDecoder decoder) throws TypedXMLStreamException;

    void skipElement();

    /**
     * Returns an XMLValidator, which can later be passed to stopValidatingAgainst(XMLValidator) as
     * an alternative to passing the schema.
     */
    XMLValidator validateAgainst(XMLValidationSchema schema);

    XMLValidator stopValidatingAgainst(XMLValidationSchema schema);

    XMLValidator stopValidatingAgainst(XMLValidator validator);

    /**
     * Declared separately from the close() inherited through XMLStreamReader2.
     */
    void closeCompletely();
}
