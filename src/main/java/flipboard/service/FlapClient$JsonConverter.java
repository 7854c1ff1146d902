/*
 * Converts Retrofit request and response bodies to and from JSON through JsonSerializationWrapper,
 * reading responses as typed objects and writing requests as UTF-8 JSON.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/** Small Retrofit converter that uses the JsonSerializationWrapper. */
public class FlapClient$JsonConverter implements Converter
{
  @Override
  public Object fromBody(TypedInput body, Type type) throws ConversionException {
      try {
          Object result = JsonSerializationWrapper.fromJson(body.in(), type);
          // A body that parses to null, such as the literal JSON null, is turned into a
          // ConversionException so callers get an error rather than a null value.
          if (result == null) {
              throw new ConversionException("Result was null");
          }
          return result;
      } catch (IOException e) {
          throw new ConversionException(e);
      }
  }

  @Override
  public TypedOutput toBody(Object object) {
      try {
          String data = JsonSerializationWrapper.toJson(object);
          // The bytes are encoded as UTF-8 to match the charset declared in the content type.
          return new TypedByteArray("application/json; charset=UTF-8", data.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
          // Every Java platform must support UTF-8, so this branch is not expected to run.
          throw new AssertionError(e);
      }
  }
}
