/*
 * Defines the client and server bindings for one RPC service of sixteen methods that exchange
 * FMIProtos messages: fourteen unary methods and two server-streaming ones. Each method descriptor
 * is built lazily on its first request and cached in a volatile static field. Every stub, the
 * server binding and the service descriptor then share that same instance. Clients choose among
 * four stub styles: async observers, blocking with checked exceptions, blocking with runtime
 * exceptions and iterators, or futures. On the server, bindService wraps an AsyncService in
 * handlers that dispatch on an integer method id. Descriptor suppliers link the runtime
 * descriptors back to the protobuf file by service and method name.
 */
package org.daldaren.fmi.rpcexperiment;

/**
 * The service definition.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class FMIServiceGrpc {

  /**
   * The private constructor means this class is never instantiated; it is only a holder for static
   * descriptors, factories and nested types.
   */
  private FMIServiceGrpc() {}

  /**
   * SERVICE_NAME is the prefix of every full method name and the name of the ServiceDescriptor, so
   * it forms the path of every call on the wire. Client and server must be built with the same
   * value, or their calls will not meet.
   */
  public static final java.lang.String SERVICE_NAME = "comos.protobuf.FMIService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getLoadMethod;

  /**
   * Returns the unary descriptor for Load, which takes a LoadRequest and answers with a
   * BasicResponse. The annotation repeats the name, message classes and call type so tools can
   * read them without running the method. Its fullMethodName, SERVICE_NAME + '/' + "Load", must
   * equal what generateFullMethodName builds below, or the annotation and the descriptor would
   * name different paths.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Load",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getLoadMethod() {
    // Reads the volatile field once into a local. The fast path then costs a single volatile read,
    // and the method returns exactly the reference it tested.
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getLoadMethod;
    // This first check takes no lock. Once the descriptor exists, every later call returns from
    // here without contending for the class monitor.
    if ((getLoadMethod = FMIServiceGrpc.getLoadMethod) == null) {
      // Locks on the class object. Every other descriptor getter and getServiceDescriptor use this
      // same monitor, so at most one thread builds any descriptor at a time.
      synchronized (FMIServiceGrpc.class) {
        // The second check inside the lock is needed because two threads can both see null above.
        // Only the first to enter builds the descriptor; the second finds the field set and reuses
        // it, so all callers share one instance.
        if ((getLoadMethod = FMIServiceGrpc.getLoadMethod) == null) {
          // Builds the descriptor and publishes it with a volatile write. Any thread that later
          // reads a non-null reference also sees the fully built object. For Load the full name
          // becomes SERVICE_NAME followed by "/Load". The marshallers use each message's default
          // instance to serialize outgoing protobuf bytes and parse incoming ones. The schema
          // supplier lets reflection find the matching protobuf method under the same name.
          FMIServiceGrpc.getLoadMethod = getLoadMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Load"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("Load"))
              .build();
        }
      }
    }
    // Returns the cached or freshly built descriptor. Repeated calls return the same object, which
    // makes it a stable key in the stubs, in bindService and in getServiceDescriptor.
    return getLoadMethod;
  }

  /**
   * Cache for the InstantiateSimulation descriptor. It stays null until the first getter call, and
   * being volatile is what keeps the double-checked lock in the getter correct under the Java
   * memory model.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getInstantiateSimulationMethod;

  /**
   * Unary descriptor for InstantiateSimulation: a BasicRequest goes in and a BasicResponse comes
   * out. Apart from its name and message types, it is built by the same lazy, locked steps as
   * getLoadMethod.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "InstantiateSimulation",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getInstantiateSimulationMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getInstantiateSimulationMethod;
    if ((getInstantiateSimulationMethod = FMIServiceGrpc.getInstantiateSimulationMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getInstantiateSimulationMethod = FMIServiceGrpc.getInstantiateSimulationMethod) == null) {
          // The name given to generateFullMethodName and to the schema supplier must match the
          // method declared in the protobuf service. The supplier resolves it with
          // findMethodByName, which gives null for an unknown name.
          FMIServiceGrpc.getInstantiateSimulationMethod = getInstantiateSimulationMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "InstantiateSimulation"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("InstantiateSimulation"))
              .build();
        }
      }
    }
    // Returns the shared instance. Both the stubs and bindService rely on it having been created
    // exactly once.
    return getInstantiateSimulationMethod;
  }

  /**
   * Cache for the GetAllVariables descriptor. Its response type, VariablesResponse, differs from
   * the BasicResponse that most methods here return.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse> getGetAllVariablesMethod;

  /**
   * Unary descriptor for GetAllVariables, which takes the shared BasicRequest. The response
   * marshaller must be built from VariablesResponse's default instance; a marshaller for another
   * message would parse the server's bytes into the wrong class.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetAllVariables",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse> getGetAllVariablesMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse> getGetAllVariablesMethod;
    if ((getGetAllVariablesMethod = FMIServiceGrpc.getGetAllVariablesMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getGetAllVariablesMethod = FMIServiceGrpc.getGetAllVariablesMethod) == null) {
          // The request marshaller comes from BasicRequest, the same request type used by
          // InstantiateSimulation, GetState, GetTime, InitializeSimulation, Shutdown and both
          // streaming methods. Only the method name tells these calls apart on the server.
          FMIServiceGrpc.getGetAllVariablesMethod = getGetAllVariablesMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetAllVariables"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("GetAllVariables"))
              .build();
        }
      }
    }
    return getGetAllVariablesMethod;
  }

  /**
   * Cache for the Subscribe descriptor, filled on the first call to getSubscribeMethod.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSubscribeMethod;

  /**
   * Unary descriptor for Subscribe: a SubscribeRequest goes in and a BasicResponse comes out.
   * SubscribeRequest is also the request type of Store, so the two descriptors differ only in
   * their method name.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Subscribe",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSubscribeMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSubscribeMethod;
    if ((getSubscribeMethod = FMIServiceGrpc.getSubscribeMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getSubscribeMethod = FMIServiceGrpc.getSubscribeMethod) == null) {
          FMIServiceGrpc.getSubscribeMethod = getSubscribeMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Subscribe"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("Subscribe"))
              .build();
        }
      }
    }
    return getSubscribeMethod;
  }

  /**
   * Cache for the Store descriptor. It is set under the same class lock as the other descriptor
   * caches.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getStoreMethod;

  /**
   * Unary descriptor for Store. Its request type is SubscribeRequest, as the marshaller below
   * shows, so a client can pass the same message object to both subscribe and store. The server
   * tells the two apart only by the path, SERVICE_NAME followed by "/Store".
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Store",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getStoreMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getStoreMethod;
    if ((getStoreMethod = FMIServiceGrpc.getStoreMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getStoreMethod = FMIServiceGrpc.getStoreMethod) == null) {
          // The request marshaller here and the one in getSubscribeMethod are built from the same
          // default instance, so both decode identical bytes into the same message class.
          FMIServiceGrpc.getStoreMethod = getStoreMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Store"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("Store"))
              .build();
        }
      }
    }
    return getStoreMethod;
  }

  /**
   * Cache for the SetValue descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSetValueMethod;

  /**
   * Unary descriptor for SetValue: a SetValueRequest goes in and a BasicResponse comes out.
   * SetValueRequest is used by no other method of this service.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SetValue",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSetValueMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSetValueMethod;
    if ((getSetValueMethod = FMIServiceGrpc.getSetValueMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getSetValueMethod = FMIServiceGrpc.getSetValueMethod) == null) {
          FMIServiceGrpc.getSetValueMethod = getSetValueMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SetValue"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("SetValue"))
              .build();
        }
      }
    }
    return getSetValueMethod;
  }

  /**
   * Cache for the GetValue descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetValueMethod;

  /**
   * Unary descriptor for GetValue, the only method that takes a GetValueRequest. It answers with a
   * ValueResponse, a type it shares with GetTime and with each message of the GetSubscribedValues
   * stream.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetValue",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetValueMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetValueMethod;
    if ((getGetValueMethod = FMIServiceGrpc.getGetValueMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getGetValueMethod = FMIServiceGrpc.getGetValueMethod) == null) {
          FMIServiceGrpc.getGetValueMethod = getGetValueMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetValue"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("GetValue"))
              .build();
        }
      }
    }
    return getGetValueMethod;
  }

  /**
   * Cache for the GetState descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> getGetStateMethod;

  /**
   * Unary descriptor for GetState: a BasicRequest goes in and one StateResponse comes out.
   * StateResponse is also the message type of each item in the GetStateChanges stream.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetState",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> getGetStateMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> getGetStateMethod;
    if ((getGetStateMethod = FMIServiceGrpc.getGetStateMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getGetStateMethod = FMIServiceGrpc.getGetStateMethod) == null) {
          FMIServiceGrpc.getGetStateMethod = getGetStateMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetState"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("GetState"))
              .build();
        }
      }
    }
    return getGetStateMethod;
  }

  /**
   * Cache for the SetState descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSetStateMethod;

  /**
   * Unary descriptor for SetState. It takes a StateRequest, a different type from the
   * StateResponse that GetState returns, and answers with a BasicResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SetState",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSetStateMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSetStateMethod;
    if ((getSetStateMethod = FMIServiceGrpc.getSetStateMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getSetStateMethod = FMIServiceGrpc.getSetStateMethod) == null) {
          FMIServiceGrpc.getSetStateMethod = getSetStateMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SetState"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("SetState"))
              .build();
        }
      }
    }
    return getSetStateMethod;
  }

  /**
   * Cache for the GetTime descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetTimeMethod;

  /**
   * Unary descriptor for GetTime: a BasicRequest goes in and a ValueResponse comes out, the same
   * response type as GetValue.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetTime",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetTimeMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetTimeMethod;
    if ((getGetTimeMethod = FMIServiceGrpc.getGetTimeMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getGetTimeMethod = FMIServiceGrpc.getGetTimeMethod) == null) {
          FMIServiceGrpc.getGetTimeMethod = getGetTimeMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetTime"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("GetTime"))
              .build();
        }
      }
    }
    return getGetTimeMethod;
  }

  /**
   * Cache for the Simulate descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSimulateMethod;

  /**
   * Unary descriptor for Simulate, which takes a SimulateRequest and answers with a BasicResponse.
   * As a unary call, its single response arrives only when the server finishes handling the
   * request.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Simulate",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSimulateMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSimulateMethod;
    if ((getSimulateMethod = FMIServiceGrpc.getSimulateMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getSimulateMethod = FMIServiceGrpc.getSimulateMethod) == null) {
          FMIServiceGrpc.getSimulateMethod = getSimulateMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Simulate"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("Simulate"))
              .build();
        }
      }
    }
    return getSimulateMethod;
  }

  /**
   * Cache for the SimulateDuration descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSimulateDurationMethod;

  /**
   * Unary descriptor for SimulateDuration. It has its own SimulateDurationRequest type, distinct
   * from Simulate's SimulateRequest, and answers with a BasicResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SimulateDuration",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSimulateDurationMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getSimulateDurationMethod;
    if ((getSimulateDurationMethod = FMIServiceGrpc.getSimulateDurationMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getSimulateDurationMethod = FMIServiceGrpc.getSimulateDurationMethod) == null) {
          FMIServiceGrpc.getSimulateDurationMethod = getSimulateDurationMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SimulateDuration"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("SimulateDuration"))
              .build();
        }
      }
    }
    return getSimulateDurationMethod;
  }

  /**
   * Cache for the InitializeSimulation descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getInitializeSimulationMethod;

  /**
   * Unary descriptor for InitializeSimulation: a BasicRequest goes in and a BasicResponse comes
   * out, the same pair of types as InstantiateSimulation and Shutdown.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "InitializeSimulation",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getInitializeSimulationMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getInitializeSimulationMethod;
    if ((getInitializeSimulationMethod = FMIServiceGrpc.getInitializeSimulationMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getInitializeSimulationMethod = FMIServiceGrpc.getInitializeSimulationMethod) == null) {
          FMIServiceGrpc.getInitializeSimulationMethod = getInitializeSimulationMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "InitializeSimulation"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("InitializeSimulation"))
              .build();
        }
      }
    }
    return getInitializeSimulationMethod;
  }

  /**
   * Cache for the Shutdown descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getShutdownMethod;

  /**
   * Unary descriptor for Shutdown: a BasicRequest goes in and a BasicResponse comes out. It is the
   * last of the fourteen unary methods.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Shutdown",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getShutdownMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> getShutdownMethod;
    if ((getShutdownMethod = FMIServiceGrpc.getShutdownMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getShutdownMethod = FMIServiceGrpc.getShutdownMethod) == null) {
          FMIServiceGrpc.getShutdownMethod = getShutdownMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Shutdown"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("Shutdown"))
              .build();
        }
      }
    }
    return getShutdownMethod;
  }

  /**
   * Cache for the GetSubscribedValues descriptor, the first of the two server-streaming methods.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetSubscribedValuesMethod;

  /**
   * The annotation and the builder both declare SERVER_STREAMING. The client sends one
   * BasicRequest and receives zero or more ValueResponse messages until the server completes or
   * fails the call. The stubs and bindService treat this method differently from the unary ones
   * because of that type.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetSubscribedValues",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetSubscribedValuesMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getGetSubscribedValuesMethod;
    if ((getGetSubscribedValuesMethod = FMIServiceGrpc.getGetSubscribedValuesMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getGetSubscribedValuesMethod = FMIServiceGrpc.getGetSubscribedValuesMethod) == null) {
          // setType must stay SERVER_STREAMING here, in agreement with the annotation and with the
          // asyncServerStreamingCall wrapper in bindService. The channel and server use this type
          // to decide how many messages each side may send.
          FMIServiceGrpc.getGetSubscribedValuesMethod = getGetSubscribedValuesMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetSubscribedValues"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("GetSubscribedValues"))
              .build();
        }
      }
    }
    return getGetSubscribedValuesMethod;
  }

  /**
   * Cache for the GetStateChanges descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> getGetStateChangesMethod;

  /**
   * Server-streaming descriptor for GetStateChanges: one BasicRequest goes in, then a stream of
   * StateResponse messages, the same type that the unary GetState returns once.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetStateChanges",
      requestType = org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.class,
      responseType = org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
      org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> getGetStateChangesMethod() {
    io.grpc.MethodDescriptor<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> getGetStateChangesMethod;
    if ((getGetStateChangesMethod = FMIServiceGrpc.getGetStateChangesMethod) == null) {
      synchronized (FMIServiceGrpc.class) {
        if ((getGetStateChangesMethod = FMIServiceGrpc.getGetStateChangesMethod) == null) {
          FMIServiceGrpc.getGetStateChangesMethod = getGetStateChangesMethod =
              io.grpc.MethodDescriptor.<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest, org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetStateChanges"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse.getDefaultInstance()))
              .setSchemaDescriptor(new FMIServiceMethodDescriptorSupplier("GetStateChanges"))
              .build();
        }
      }
    }
    return getGetStateChangesMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static FMIServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets AbstractStub.newStub create the stub with the given channel and
    // default CallOptions. It is needed because the stub constructor is private and can only be
    // reached from inside this class.
    io.grpc.stub.AbstractStub.StubFactory<FMIServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<FMIServiceStub>() {
        @java.lang.Override
        public FMIServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new FMIServiceStub(channel, callOptions);
        }
      };
    // Each call creates a new stub that wraps the channel. The caller keeps responsibility for
    // shutting the channel down.
    return FMIServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static FMIServiceBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Same factory pattern for the blocking stub that reports failures as checked StatusException.
    io.grpc.stub.AbstractStub.StubFactory<FMIServiceBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<FMIServiceBlockingV2Stub>() {
        @java.lang.Override
        public FMIServiceBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new FMIServiceBlockingV2Stub(channel, callOptions);
        }
      };
    return FMIServiceBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static FMIServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the older blocking stub, whose failures surface as
    // StatusRuntimeException and whose streams are read through iterators.
    io.grpc.stub.AbstractStub.StubFactory<FMIServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<FMIServiceBlockingStub>() {
        @java.lang.Override
        public FMIServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new FMIServiceBlockingStub(channel, callOptions);
        }
      };
    return FMIServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static FMIServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the future stub, which offers the unary methods only.
    io.grpc.stub.AbstractStub.StubFactory<FMIServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<FMIServiceFutureStub>() {
        @java.lang.Override
        public FMIServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new FMIServiceFutureStub(channel, callOptions);
        }
      };
    return FMIServiceFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   * The service definition.
   * </pre>
   */
  public interface AsyncService {

    /**
     * Each default answers with an UNIMPLEMENTED status through asyncUnimplementedUnaryCall. A
     * server implementation therefore overrides only the methods it supports, and a call to any
     * other method fails with that status instead of waiting for a response.
     */
    default void load(org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLoadMethod(), responseObserver);
    }

    /**
     * An override of a unary method must call onNext once and then onCompleted on
     * responseObserver, or call onError, otherwise the client waits until its deadline.
     */
    default void instantiateSimulation(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getInstantiateSimulationMethod(), responseObserver);
    }

    default void getAllVariables(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetAllVariablesMethod(), responseObserver);
    }

    default void subscribe(org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSubscribeMethod(), responseObserver);
    }

    /**
     * The store default receives the same SubscribeRequest type as subscribe; an implementation
     * that handles both sees identical messages and must tell them apart by which method was
     * invoked.
     */
    default void store(org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStoreMethod(), responseObserver);
    }

    default void setValue(org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSetValueMethod(), responseObserver);
    }

    default void getValue(org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetValueMethod(), responseObserver);
    }

    default void getState(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetStateMethod(), responseObserver);
    }

    default void setState(org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSetStateMethod(), responseObserver);
    }

    default void getTime(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetTimeMethod(), responseObserver);
    }

    default void simulate(org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSimulateMethod(), responseObserver);
    }

    default void simulateDuration(org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSimulateDurationMethod(), responseObserver);
    }

    default void initializeSimulation(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getInitializeSimulationMethod(), responseObserver);
    }

    default void shutdown(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getShutdownMethod(), responseObserver);
    }

    /**
     * The server-streaming defaults reuse the unary helper. It only reports the UNIMPLEMENTED
     * error on the observer, which ends the stream before any ValueResponse is sent.
     */
    default void getSubscribedValues(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetSubscribedValuesMethod(), responseObserver);
    }

    /**
     * An override may call onNext any number of times, including zero, but must finish with
     * exactly one onCompleted or onError to close the stream.
     */
    default void getStateChanges(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetStateChangesMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service FMIService.
   * <pre>
   * The service definition.
   * </pre>
   */
  public static abstract class FMIServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * bindService is final and delegates to the static bindService with this instance, so
     * subclasses cannot change how methods are wired. They change behaviour only by overriding the
     * AsyncService defaults.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return FMIServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service FMIService.
   * <pre>
   * The service definition.
   * </pre>
   */
  public static final class FMIServiceStub
      extends io.grpc.stub.AbstractAsyncStub<FMIServiceStub> {
    /**
     * The private constructor means instances come only from newStub or from build.
     */
    private FMIServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when a with method, such as withDeadline, derives a copy with
     * changed CallOptions. It must return this same stub type so the derived copy still offers
     * these RPC methods.
     */
    @java.lang.Override
    protected FMIServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new FMIServiceStub(channel, callOptions);
    }

    /**
     * Starts the call and returns at once. The BasicResponse, or an error status, arrives later on
     * responseObserver, on a thread chosen by the channel's executor.
     */
    public void load(org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      // A new ClientCall is created on each invocation, so it uses whatever deadline and options
      // this stub instance carries at that moment.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLoadMethod(), getCallOptions()), request, responseObserver);
    }

    public void instantiateSimulation(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getInstantiateSimulationMethod(), getCallOptions()), request, responseObserver);
    }

    public void getAllVariables(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetAllVariablesMethod(), getCallOptions()), request, responseObserver);
    }

    public void subscribe(org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSubscribeMethod(), getCallOptions()), request, responseObserver);
    }

    public void store(org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStoreMethod(), getCallOptions()), request, responseObserver);
    }

    public void setValue(org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSetValueMethod(), getCallOptions()), request, responseObserver);
    }

    public void getValue(org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetValueMethod(), getCallOptions()), request, responseObserver);
    }

    public void getState(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetStateMethod(), getCallOptions()), request, responseObserver);
    }

    public void setState(org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSetStateMethod(), getCallOptions()), request, responseObserver);
    }

    public void getTime(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetTimeMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * The response arrives on the observer only after the server finishes Simulate; this method
     * does not wait for it.
     */
    public void simulate(org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSimulateMethod(), getCallOptions()), request, responseObserver);
    }

    public void simulateDuration(org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSimulateDurationMethod(), getCallOptions()), request, responseObserver);
    }

    public void initializeSimulation(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getInitializeSimulationMethod(), getCallOptions()), request, responseObserver);
    }

    public void shutdown(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getShutdownMethod(), getCallOptions()), request, responseObserver);
    }

    public void getSubscribedValues(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> responseObserver) {
      // asyncServerStreamingCall sends the single request, then delivers each ValueResponse
      // through onNext, followed by a single onCompleted or onError.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetSubscribedValuesMethod(), getCallOptions()), request, responseObserver);
    }

    public void getStateChanges(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request,
        io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> responseObserver) {
      // Each StateResponse from the server reaches responseObserver in the order it was sent.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getGetStateChangesMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service FMIService.
   * <pre>
   * The service definition.
   * </pre>
   */
  public static final class FMIServiceBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<FMIServiceBlockingV2Stub> {
    /**
     * Private constructor; instances come only from newBlockingV2Stub or from build when
     * CallOptions are changed.
     */
    private FMIServiceBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Returns the V2 blocking type so derived copies keep the checked-exception signatures below.
     */
    @java.lang.Override
    protected FMIServiceBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new FMIServiceBlockingV2Stub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the response arrives. A failure is thrown as the checked
     * StatusException, so callers must handle it explicitly, unlike the unchecked exceptions of
     * FMIServiceBlockingStub.
     */
    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse load(org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getLoadMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse instantiateSimulation(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getInstantiateSimulationMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse getAllVariables(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetAllVariablesMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse subscribe(org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSubscribeMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse store(org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getStoreMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse setValue(org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSetValueMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse getValue(org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetValueMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse getState(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetStateMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse setState(org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSetStateMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse getTime(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getGetTimeMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse simulate(org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSimulateMethod(), getCallOptions(), request);
    }

    /**
     * The thread stays blocked for as long as the server takes to finish SimulateDuration. A
     * deadline set through withDeadline bounds that wait and ends the call with a failure status.
     */
    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse simulateDuration(org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getSimulateDurationMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse initializeSimulation(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getInitializeSimulationMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse shutdown(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) throws io.grpc.StatusException {
      return io.grpc.stub.ClientCalls.blockingV2UnaryCall(
          getChannel(), getShutdownMethod(), getCallOptions(), request);
    }

    /**
     * Returns at once with a BlockingClientCall from which the caller reads ValueResponse messages
     * one at a time, each read blocking until a message, the end or a failure arrives. The library
     * marks this API as experimental.
     */
    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<?, org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>
        getSubscribedValues(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingV2ServerStreamingCall(
          getChannel(), getGetSubscribedValuesMethod(), getCallOptions(), request);
    }

    @io.grpc.ExperimentalApi("https://github.com/grpc/grpc-java/issues/10918")
    public io.grpc.stub.BlockingClientCall<?, org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse>
        getStateChanges(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      // Same shape as getSubscribedValues, but each message read is a StateResponse.
      return io.grpc.stub.ClientCalls.blockingV2ServerStreamingCall(
          getChannel(), getGetStateChangesMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service FMIService.
   * <pre>
   * The service definition.
   * </pre>
   */
  public static final class FMIServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<FMIServiceBlockingStub> {
    /**
     * Private constructor; instances come only from newBlockingStub or from build.
     */
    private FMIServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Returns this stub's own type so that copies with new CallOptions keep the blocking
     * signatures.
     */
    @java.lang.Override
    protected FMIServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new FMIServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the reply arrives. A failed call throws the unchecked StatusRuntimeException,
     * which carries the status.
     */
    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse load(org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLoadMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse instantiateSimulation(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getInstantiateSimulationMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse getAllVariables(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetAllVariablesMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse subscribe(org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSubscribeMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse store(org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStoreMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse setValue(org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSetValueMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse getValue(org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetValueMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse getState(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetStateMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse setState(org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSetStateMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse getTime(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetTimeMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse simulate(org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSimulateMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse simulateDuration(org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSimulateDurationMethod(), getCallOptions(), request);
    }

    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse initializeSimulation(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getInitializeSimulationMethod(), getCallOptions(), request);
    }

    /**
     * Like the other blocking calls, this waits for the server's BasicResponse before returning.
     */
    public org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse shutdown(org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getShutdownMethod(), getCallOptions(), request);
    }

    /**
     * Returns an iterator whose hasNext and next block until the next ValueResponse or the end of
     * the stream arrives. A failure of the stream is thrown from those calls as a
     * StatusRuntimeException.
     */
    public java.util.Iterator<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getSubscribedValues(
        org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetSubscribedValuesMethod(), getCallOptions(), request);
    }

    public java.util.Iterator<org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> getStateChanges(
        org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      // Same iterator contract, yielding StateResponse messages.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getGetStateChangesMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service FMIService.
   * <pre>
   * The service definition.
   * </pre>
   */
  public static final class FMIServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<FMIServiceFutureStub> {
    /**
     * Private constructor; instances come only from newFutureStub or from build.
     */
    private FMIServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Returns the future stub type so copies with new CallOptions keep the future-returning
     * methods.
     */
    @java.lang.Override
    protected FMIServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new FMIServiceFutureStub(channel, callOptions);
    }

    /**
     * Returns a ListenableFuture that completes with the BasicResponse or fails with a
     * StatusRuntimeException. Cancelling the future cancels the call.
     */
    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> load(
        org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest request) {
      // The call starts as soon as this method runs, not when the future is first read.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLoadMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> instantiateSimulation(
        org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getInstantiateSimulationMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse> getAllVariables(
        org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetAllVariablesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> subscribe(
        org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSubscribeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> store(
        org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStoreMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> setValue(
        org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSetValueMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getValue(
        org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetValueMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse> getState(
        org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetStateMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> setState(
        org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSetStateMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse> getTime(
        org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetTimeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> simulate(
        org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSimulateMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> simulateDuration(
        org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSimulateDurationMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> initializeSimulation(
        org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getInitializeSimulationMethod(), getCallOptions()), request);
    }

    /**
     * This is the last method of the future stub. It offers only the fourteen unary methods; the
     * two server-streaming methods have no form here, since one future holds a single result.
     */
    public com.google.common.util.concurrent.ListenableFuture<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse> shutdown(
        org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getShutdownMethod(), getCallOptions()), request);
    }
  }

  /**
   * The ids select the branch in MethodHandlers.invoke, and bindService pairs each descriptor with
   * the id of the same method. Ids must therefore stay unique, and a new method needs both a new
   * id and a matching case.
   */
  private static final int METHODID_LOAD = 0;
  private static final int METHODID_INSTANTIATE_SIMULATION = 1;
  private static final int METHODID_GET_ALL_VARIABLES = 2;
  private static final int METHODID_SUBSCRIBE = 3;
  private static final int METHODID_STORE = 4;
  private static final int METHODID_SET_VALUE = 5;
  private static final int METHODID_GET_VALUE = 6;
  private static final int METHODID_GET_STATE = 7;
  private static final int METHODID_SET_STATE = 8;
  private static final int METHODID_GET_TIME = 9;
  private static final int METHODID_SIMULATE = 10;
  private static final int METHODID_SIMULATE_DURATION = 11;
  private static final int METHODID_INITIALIZE_SIMULATION = 12;
  private static final int METHODID_SHUTDOWN = 13;
  /**
   * Ids 14 and 15 belong to the two server-streaming methods. Their handlers are wrapped with
   * asyncServerStreamingCall, but they are dispatched through the same request-and-observer invoke
   * as the unary ones.
   */
  private static final int METHODID_GET_SUBSCRIBED_VALUES = 14;
  private static final int METHODID_GET_STATE_CHANGES = 15;

  /**
   * Adapts ServerCalls to AsyncService, with one instance per bound method that holds the service
   * and the id choosing which AsyncService method to call. It implements all four handler
   * interfaces so one class can be passed to any ServerCalls wrapper; bindService uses only the
   * unary and server-streaming forms.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service implementation shared by every handler that bindService creates for it.
     */
    private final AsyncService serviceImpl;
    /**
     * Fixed at construction; it decides the switch branch for every call this handler receives.
     */
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Handles unary and server-streaming calls alike, since both take one request and one
     * observer. The unchecked casts hold because bindService pairs each id with the descriptor
     * whose marshaller produces exactly that request type.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Worked example: the Store handler carries id 4, so an incoming SubscribeRequest reaches
      // serviceImpl.store and not subscribe, even though both use the same request class.
      switch (methodId) {
        case METHODID_LOAD:
          serviceImpl.load((org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_INSTANTIATE_SIMULATION:
          serviceImpl.instantiateSimulation((org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_GET_ALL_VARIABLES:
          serviceImpl.getAllVariables((org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse>) responseObserver);
          break;
        case METHODID_SUBSCRIBE:
          serviceImpl.subscribe((org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_STORE:
          serviceImpl.store((org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_SET_VALUE:
          serviceImpl.setValue((org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_GET_VALUE:
          serviceImpl.getValue((org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>) responseObserver);
          break;
        case METHODID_GET_STATE:
          serviceImpl.getState((org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse>) responseObserver);
          break;
        case METHODID_SET_STATE:
          serviceImpl.setState((org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_GET_TIME:
          serviceImpl.getTime((org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>) responseObserver);
          break;
        case METHODID_SIMULATE:
          serviceImpl.simulate((org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_SIMULATE_DURATION:
          serviceImpl.simulateDuration((org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_INITIALIZE_SIMULATION:
          serviceImpl.initializeSimulation((org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_SHUTDOWN:
          serviceImpl.shutdown((org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>) responseObserver);
          break;
        case METHODID_GET_SUBSCRIBED_VALUES:
          serviceImpl.getSubscribedValues((org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>) responseObserver);
          break;
        case METHODID_GET_STATE_CHANGES:
          serviceImpl.getStateChanges((org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest) request,
              (io.grpc.stub.StreamObserver<org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse>) responseObserver);
          break;
        // This branch is not reached while every id passed by bindService has a case. An
        // AssertionError here means a constant and the switch disagree.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for calls whose requests stream in, required by the client-streaming and
     * bidi-streaming interfaces. No method of this service streams requests, so the switch has no
     * cases and any call ends in AssertionError.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the ServerServiceDefinition that a server registers, pairing each of the sixteen
   * descriptors with a handler of the matching call shape. Unary methods use asyncUnaryCall and
   * the two streaming ones use asyncServerStreamingCall, and each wrapper must match its
   * descriptor's type. One AsyncService instance serves every method, so it must cope with
   * concurrent calls.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // getServiceDescriptor runs first and forces every method descriptor into existence. Each
    // getter passed to addMethod then returns that cached instance, so the definition and the
    // service descriptor refer to the same objects.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getLoadMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.LoadRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_LOAD)))
        .addMethod(
          getInstantiateSimulationMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_INSTANTIATE_SIMULATION)))
        .addMethod(
          getGetAllVariablesMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.VariablesResponse>(
                service, METHODID_GET_ALL_VARIABLES)))
        .addMethod(
          getSubscribeMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_SUBSCRIBE)))
        .addMethod(
          getStoreMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.SubscribeRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_STORE)))
        .addMethod(
          getSetValueMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.SetValueRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_SET_VALUE)))
        .addMethod(
          getGetValueMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.GetValueRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>(
                service, METHODID_GET_VALUE)))
        .addMethod(
          getGetStateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse>(
                service, METHODID_GET_STATE)))
        .addMethod(
          getSetStateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.StateRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_SET_STATE)))
        .addMethod(
          getGetTimeMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>(
                service, METHODID_GET_TIME)))
        .addMethod(
          getSimulateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_SIMULATE)))
        .addMethod(
          getSimulateDurationMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.SimulateDurationRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_SIMULATE_DURATION)))
        .addMethod(
          getInitializeSimulationMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_INITIALIZE_SIMULATION)))
        .addMethod(
          getShutdownMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicResponse>(
                service, METHODID_SHUTDOWN)))
        .addMethod(
          getGetSubscribedValuesMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.ValueResponse>(
                service, METHODID_GET_SUBSCRIBED_VALUES)))
        .addMethod(
          getGetStateChangesMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              org.daldaren.fmi.rpcexperiment.FMIProtos.BasicRequest,
              org.daldaren.fmi.rpcexperiment.FMIProtos.StateResponse>(
                service, METHODID_GET_STATE_CHANGES)))
        .build();
  }

  /**
   * Shared base that reaches the protobuf file descriptor from FMIProtos. Both the service-level
   * and the method-level suppliers below inherit from it.
   */
  private static abstract class FMIServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    /**
     * Package-private constructor; only the two nested subclasses create instances.
     */
    FMIServiceBaseDescriptorSupplier() {}

    /**
     * Every supplier returns the same file descriptor, the one FMIProtos exposes for the whole
     * protobuf file.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return org.daldaren.fmi.rpcexperiment.FMIProtos.getDescriptor();
    }

    /**
     * Looks up the service by its plain name, without the package prefix that SERVICE_NAME
     * includes. findServiceByName returns null if the file declares no service under that name.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("FMIService");
    }
  }

  /**
   * Service-level supplier attached to the ServiceDescriptor in getServiceDescriptor. It adds
   * nothing to the base and exists so the service and its methods carry distinct supplier types.
   */
  private static final class FMIServiceFileDescriptorSupplier
      extends FMIServiceBaseDescriptorSupplier {
    FMIServiceFileDescriptorSupplier() {}
  }

  /**
   * Method-level supplier, one per descriptor, created with the same name string passed to
   * generateFullMethodName in each getter.
   */
  private static final class FMIServiceMethodDescriptorSupplier
      extends FMIServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Plain method name, such as "Load", resolved against the service descriptor on each request.
     */
    private final java.lang.String methodName;

    FMIServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    /**
     * Does a fresh lookup on every call rather than caching the result, and returns null if the
     * name does not match a method of the service.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the whole-service descriptor. It follows the same volatile, double-checked pattern
   * as the method descriptor caches.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Returns the descriptor listing all sixteen methods. bindService reads it first, and
   * reflection-style tools can read it through the attached file supplier.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // A single volatile read into a local, so the fast path neither locks nor reads the field
    // twice.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (FMIServiceGrpc.class) {
        // Re-read under the lock, because another thread may have built the descriptor after the
        // unlocked check saw null.
        result = serviceDescriptor;
        if (result == null) {
          // The builder receives all sixteen method descriptors in declaration order. Each getter
          // takes the FMIServiceGrpc.class monitor again, which Java allows because monitors are
          // reentrant, so the thread already holding the lock cannot deadlock on itself.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new FMIServiceFileDescriptorSupplier())
              .addMethod(getLoadMethod())
              .addMethod(getInstantiateSimulationMethod())
              .addMethod(getGetAllVariablesMethod())
              .addMethod(getSubscribeMethod())
              .addMethod(getStoreMethod())
              .addMethod(getSetValueMethod())
              .addMethod(getGetValueMethod())
              .addMethod(getGetStateMethod())
              .addMethod(getSetStateMethod())
              .addMethod(getGetTimeMethod())
              .addMethod(getSimulateMethod())
              .addMethod(getSimulateDurationMethod())
              .addMethod(getInitializeSimulationMethod())
              .addMethod(getShutdownMethod())
              .addMethod(getGetSubscribedValuesMethod())
              .addMethod(getGetStateChangesMethod())
              .build();
        }
      }
    }
    // Returns the one shared instance, built at most once.
    return result;
  }
}
