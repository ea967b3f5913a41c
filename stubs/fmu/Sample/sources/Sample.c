/*
 * Sample FMU (FMI 2.0 co-simulation, model identifier "Sample") for the FMI stand-in.
 *
 * Variables (value references as in modelDescription.xml):
 *   0 x        real output     start 0
 *   1 u        real input      start 1
 *   2 param.k  real parameter  start 2 (tunable)
 *   3 count    integer output  start 0
 *   4 positive boolean output  start false
 *   5 label    string parameter start "sample" (tunable)
 *
 * Each fmi2DoStep(h): x += param.k * u * h; count += 1; positive = x > 0; time += h.
 *
 * The fmi2 types below are declared here, after the FMI 2.0 standard; no headers are needed.
 */
#include <math.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- FMI 2.0 type declarations ---- */

typedef void *fmi2Component;
typedef void *fmi2ComponentEnvironment;
typedef void *fmi2FMUstate;
typedef unsigned int fmi2ValueReference;
typedef double fmi2Real;
typedef int fmi2Integer;
typedef int fmi2Boolean;
typedef char fmi2Char;
typedef const fmi2Char *fmi2String;
typedef char fmi2Byte;

#define fmi2True 1
#define fmi2False 0

typedef enum { fmi2OK, fmi2Warning, fmi2Discard, fmi2Error, fmi2Fatal, fmi2Pending } fmi2Status;
typedef enum { fmi2ModelExchange, fmi2CoSimulation } fmi2Type;
typedef enum { fmi2DoStepStatus, fmi2PendingStatus, fmi2LastSuccessfulTime, fmi2Terminated } fmi2StatusKind;

typedef void (*fmi2CallbackLogger)(fmi2ComponentEnvironment, fmi2String, fmi2Status, fmi2String, fmi2String, ...);
typedef void *(*fmi2CallbackAllocateMemory)(size_t, size_t);
typedef void (*fmi2CallbackFreeMemory)(void *);
typedef void (*fmi2StepFinished)(fmi2ComponentEnvironment, fmi2Status);

typedef struct {
    const fmi2CallbackLogger logger;
    const fmi2CallbackAllocateMemory allocateMemory;
    const fmi2CallbackFreeMemory freeMemory;
    const fmi2StepFinished stepFinished;
    const fmi2ComponentEnvironment componentEnvironment;
} fmi2CallbackFunctions;

#define EXPORT __attribute__((visibility("default")))

/* ---- Model ---- */

#define GUID "{5d7a3c1e-2b4f-4e8a-9c61-0f3b8d2a7e45}"

enum { VR_X = 0, VR_U = 1, VR_K = 2, VR_COUNT = 3, VR_POSITIVE = 4, VR_LABEL = 5 };

#define START_X 0.0
#define START_U 1.0
#define START_K 2.0
#define START_COUNT 0
#define START_POSITIVE fmi2False
#define START_LABEL "sample"

typedef enum { INSTANTIATED, INITIALIZATION_MODE, STEP_COMPLETE, TERMINATED } ModelState;

typedef struct {
    double x, u, k;
    int count;
    int positive;
    char *label;
    double time;
} Values;

typedef struct {
    char *instanceName;
    fmi2CallbackLogger logger;
    fmi2ComponentEnvironment environment;
    int loggingOn;
    ModelState state;
    double startTime;
    Values v;
} Model;

static void logMessage(Model *m, fmi2Status status, const char *category, const char *format, ...) {
    char message[512];
    va_list args;
    if (m == NULL || m->logger == NULL)
        return;
    /* Errors and warnings are always reported; other messages only with debug logging on */
    if (status == fmi2OK && !m->loggingOn)
        return;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    m->logger(m->environment, m->instanceName, status, category, message);
}

static fmi2Status fail(Model *m, const char *function, const char *reason) {
    logMessage(m, fmi2Error, "logStatusError", "%s: %s", function, reason);
    return fmi2Error;
}

static char *copyString(const char *s) {
    size_t n = strlen(s) + 1;
    char *copy = malloc(n);
    if (copy != NULL)
        memcpy(copy, s, n);
    return copy;
}

/* Start values; the label is allocated anew. Returns 0 when out of memory. */
static int setStartValues(Values *v) {
    char *label = copyString(START_LABEL);
    if (label == NULL)
        return 0;
    free(v->label);
    v->x = START_X;
    v->u = START_U;
    v->k = START_K;
    v->count = START_COUNT;
    v->positive = START_POSITIVE;
    v->label = label;
    v->time = 0.0;
    return 1;
}

/* Whether the variable may be set in the current state */
static int settable(Model *m, fmi2ValueReference vr) {
    switch (m->state) {
    case INSTANTIATED:
    case INITIALIZATION_MODE:
        return 1;
    case STEP_COMPLETE:
        /* After initialization only the input and the tunable parameters */
        return vr == VR_U || vr == VR_K || vr == VR_LABEL;
    default:
        return 0;
    }
}

#define STATE_ERROR "not allowed in the current state"

/* ---- Inquiry ---- */

EXPORT const char *fmi2GetTypesPlatform(void) { return "default"; }

EXPORT const char *fmi2GetVersion(void) { return "2.0"; }

EXPORT fmi2Status fmi2SetDebugLogging(fmi2Component c, fmi2Boolean loggingOn, size_t nCategories,
        const fmi2String categories[]) {
    Model *m = (Model *) c;
    (void) categories;
    if (m == NULL)
        return fmi2Error;
    if (nCategories > 0 && categories == NULL)
        return fail(m, "fmi2SetDebugLogging", "categories is NULL");
    m->loggingOn = loggingOn ? 1 : 0;
    return fmi2OK;
}

/* ---- Creation and destruction ---- */

EXPORT fmi2Component fmi2Instantiate(fmi2String instanceName, fmi2Type fmuType, fmi2String fmuGUID,
        fmi2String fmuResourceLocation, const fmi2CallbackFunctions *functions, fmi2Boolean visible,
        fmi2Boolean loggingOn) {
    Model *m;
    (void) fmuResourceLocation;
    (void) visible;
    m = calloc(1, sizeof(Model));
    if (m == NULL)
        return NULL;
    m->logger = functions != NULL ? functions->logger : NULL;
    m->environment = functions != NULL ? functions->componentEnvironment : NULL;
    m->loggingOn = loggingOn ? 1 : 0;
    m->instanceName = copyString(instanceName != NULL ? instanceName : "Sample");
    if (m->instanceName == NULL) {
        free(m);
        return NULL;
    }
    if (fmuType != fmi2CoSimulation) {
        logMessage(m, fmi2Error, "logStatusError", "fmi2Instantiate: only co-simulation is supported");
    } else if (fmuGUID == NULL || strcmp(fmuGUID, GUID) != 0) {
        logMessage(m, fmi2Error, "logStatusError", "fmi2Instantiate: wrong GUID %s, expected %s",
                fmuGUID != NULL ? fmuGUID : "(null)", GUID);
    } else if (setStartValues(&m->v)) {
        m->state = INSTANTIATED;
        logMessage(m, fmi2OK, "logAll", "fmi2Instantiate: instance %s created", m->instanceName);
        return m;
    }
    free(m->v.label);
    free(m->instanceName);
    free(m);
    return NULL;
}

EXPORT void fmi2FreeInstance(fmi2Component c) {
    Model *m = (Model *) c;
    if (m == NULL)
        return;
    free(m->v.label);
    free(m->instanceName);
    free(m);
}

/* ---- Initialization, termination, reset ---- */

EXPORT fmi2Status fmi2SetupExperiment(fmi2Component c, fmi2Boolean toleranceDefined, fmi2Real tolerance,
        fmi2Real startTime, fmi2Boolean stopTimeDefined, fmi2Real stopTime) {
    Model *m = (Model *) c;
    (void) toleranceDefined;
    (void) tolerance;
    if (m == NULL)
        return fmi2Error;
    if (m->state != INSTANTIATED)
        return fail(m, "fmi2SetupExperiment", STATE_ERROR);
    if (stopTimeDefined && stopTime < startTime)
        return fail(m, "fmi2SetupExperiment", "stop time is before start time");
    m->startTime = startTime;
    m->v.time = startTime;
    return fmi2OK;
}

EXPORT fmi2Status fmi2EnterInitializationMode(fmi2Component c) {
    Model *m = (Model *) c;
    if (m == NULL)
        return fmi2Error;
    if (m->state != INSTANTIATED)
        return fail(m, "fmi2EnterInitializationMode", STATE_ERROR);
    m->state = INITIALIZATION_MODE;
    return fmi2OK;
}

EXPORT fmi2Status fmi2ExitInitializationMode(fmi2Component c) {
    Model *m = (Model *) c;
    if (m == NULL)
        return fmi2Error;
    if (m->state != INITIALIZATION_MODE)
        return fail(m, "fmi2ExitInitializationMode", STATE_ERROR);
    m->v.positive = m->v.x > 0;
    m->state = STEP_COMPLETE;
    return fmi2OK;
}

EXPORT fmi2Status fmi2Terminate(fmi2Component c) {
    Model *m = (Model *) c;
    if (m == NULL)
        return fmi2Error;
    if (m->state != STEP_COMPLETE)
        return fail(m, "fmi2Terminate", STATE_ERROR);
    m->state = TERMINATED;
    return fmi2OK;
}

EXPORT fmi2Status fmi2Reset(fmi2Component c) {
    Model *m = (Model *) c;
    if (m == NULL)
        return fmi2Error;
    if (!setStartValues(&m->v))
        return fail(m, "fmi2Reset", "out of memory");
    m->startTime = 0.0;
    m->state = INSTANTIATED;
    return fmi2OK;
}

/* ---- Getting and setting values ---- */

#define CHECK_ARRAYS(name)                                            \
    if (m == NULL)                                                    \
        return fmi2Error;                                             \
    if (nvr > 0 && (vr == NULL || value == NULL))                     \
        return fail(m, name, "NULL argument");

EXPORT fmi2Status fmi2GetReal(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Real value[]) {
    Model *m = (Model *) c;
    size_t i;
    CHECK_ARRAYS("fmi2GetReal")
    for (i = 0; i < nvr; i++) {
        switch (vr[i]) {
        case VR_X: value[i] = m->v.x; break;
        case VR_U: value[i] = m->v.u; break;
        case VR_K: value[i] = m->v.k; break;
        default: return fail(m, "fmi2GetReal", "unknown value reference");
        }
    }
    return fmi2OK;
}

EXPORT fmi2Status fmi2GetInteger(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Integer value[]) {
    Model *m = (Model *) c;
    size_t i;
    CHECK_ARRAYS("fmi2GetInteger")
    for (i = 0; i < nvr; i++) {
        if (vr[i] != VR_COUNT)
            return fail(m, "fmi2GetInteger", "unknown value reference");
        value[i] = m->v.count;
    }
    return fmi2OK;
}

EXPORT fmi2Status fmi2GetBoolean(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Boolean value[]) {
    Model *m = (Model *) c;
    size_t i;
    CHECK_ARRAYS("fmi2GetBoolean")
    for (i = 0; i < nvr; i++) {
        if (vr[i] != VR_POSITIVE)
            return fail(m, "fmi2GetBoolean", "unknown value reference");
        value[i] = m->v.positive;
    }
    return fmi2OK;
}

EXPORT fmi2Status fmi2GetString(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2String value[]) {
    Model *m = (Model *) c;
    size_t i;
    CHECK_ARRAYS("fmi2GetString")
    for (i = 0; i < nvr; i++) {
        if (vr[i] != VR_LABEL)
            return fail(m, "fmi2GetString", "unknown value reference");
        /* Valid until the label is set again or the instance is freed */
        value[i] = m->v.label;
    }
    return fmi2OK;
}

EXPORT fmi2Status fmi2SetReal(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Real value[]) {
    Model *m = (Model *) c;
    size_t i;
    CHECK_ARRAYS("fmi2SetReal")
    for (i = 0; i < nvr; i++) {
        if (vr[i] != VR_X && vr[i] != VR_U && vr[i] != VR_K)
            return fail(m, "fmi2SetReal", "unknown value reference");
        if (!settable(m, vr[i]))
            return fail(m, "fmi2SetReal", "variable cannot be set in the current state");
    }
    for (i = 0; i < nvr; i++) {
        switch (vr[i]) {
        case VR_X: m->v.x = value[i]; break;
        case VR_U: m->v.u = value[i]; break;
        default: m->v.k = value[i]; break;
        }
    }
    return fmi2OK;
}

EXPORT fmi2Status fmi2SetInteger(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Integer value[]) {
    Model *m = (Model *) c;
    size_t i;
    CHECK_ARRAYS("fmi2SetInteger")
    for (i = 0; i < nvr; i++) {
        if (vr[i] != VR_COUNT)
            return fail(m, "fmi2SetInteger", "unknown value reference");
        if (!settable(m, vr[i]))
            return fail(m, "fmi2SetInteger", "variable cannot be set in the current state");
    }
    for (i = 0; i < nvr; i++)
        m->v.count = value[i];
    return fmi2OK;
}

EXPORT fmi2Status fmi2SetBoolean(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Boolean value[]) {
    Model *m = (Model *) c;
    size_t i;
    CHECK_ARRAYS("fmi2SetBoolean")
    for (i = 0; i < nvr; i++) {
        if (vr[i] != VR_POSITIVE)
            return fail(m, "fmi2SetBoolean", "unknown value reference");
        if (!settable(m, vr[i]))
            return fail(m, "fmi2SetBoolean", "variable cannot be set in the current state");
    }
    for (i = 0; i < nvr; i++)
        m->v.positive = value[i] ? fmi2True : fmi2False;
    return fmi2OK;
}

EXPORT fmi2Status fmi2SetString(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2String value[]) {
    Model *m = (Model *) c;
    size_t i;
    CHECK_ARRAYS("fmi2SetString")
    for (i = 0; i < nvr; i++) {
        if (vr[i] != VR_LABEL)
            return fail(m, "fmi2SetString", "unknown value reference");
        if (!settable(m, vr[i]))
            return fail(m, "fmi2SetString", "variable cannot be set in the current state");
        if (value[i] == NULL)
            return fail(m, "fmi2SetString", "NULL string");
    }
    for (i = 0; i < nvr; i++) {
        char *copy = copyString(value[i]);
        if (copy == NULL)
            return fail(m, "fmi2SetString", "out of memory");
        free(m->v.label);
        m->v.label = copy;
    }
    return fmi2OK;
}

/* ---- FMU state ---- */

/* FMU states are not supported (canGetAndSetFMUstate="false") */

EXPORT fmi2Status fmi2GetFMUstate(fmi2Component c, fmi2FMUstate *FMUstate) {
    (void) FMUstate;
    return fail((Model *) c, "fmi2GetFMUstate", "not supported");
}

EXPORT fmi2Status fmi2SetFMUstate(fmi2Component c, fmi2FMUstate FMUstate) {
    (void) FMUstate;
    return fail((Model *) c, "fmi2SetFMUstate", "not supported");
}

EXPORT fmi2Status fmi2FreeFMUstate(fmi2Component c, fmi2FMUstate *FMUstate) {
    (void) FMUstate;
    return fail((Model *) c, "fmi2FreeFMUstate", "not supported");
}

/* Serialization is not supported (canSerializeFMUstate="false") */

EXPORT fmi2Status fmi2SerializedFMUstateSize(fmi2Component c, fmi2FMUstate FMUstate, size_t *size) {
    (void) FMUstate;
    (void) size;
    return c == NULL ? fmi2Error : fail((Model *) c, "fmi2SerializedFMUstateSize", "not supported");
}

EXPORT fmi2Status fmi2SerializeFMUstate(fmi2Component c, fmi2FMUstate FMUstate, fmi2Byte serializedState[], size_t size) {
    (void) FMUstate;
    (void) serializedState;
    (void) size;
    return c == NULL ? fmi2Error : fail((Model *) c, "fmi2SerializeFMUstate", "not supported");
}

EXPORT fmi2Status fmi2DeSerializeFMUstate(fmi2Component c, const fmi2Byte serializedState[], size_t size,
        fmi2FMUstate *FMUstate) {
    (void) serializedState;
    (void) size;
    (void) FMUstate;
    return c == NULL ? fmi2Error : fail((Model *) c, "fmi2DeSerializeFMUstate", "not supported");
}

/* ---- Derivatives: not provided (providesDirectionalDerivative="false", maxOutputDerivativeOrder 0) ---- */

EXPORT fmi2Status fmi2GetDirectionalDerivative(fmi2Component c, const fmi2ValueReference vUnknown_ref[], size_t nUnknown,
        const fmi2ValueReference vKnown_ref[], size_t nKnown, const fmi2Real dvKnown[], fmi2Real dvUnknown[]) {
    (void) vUnknown_ref; (void) nUnknown; (void) vKnown_ref; (void) nKnown; (void) dvKnown; (void) dvUnknown;
    return c == NULL ? fmi2Error : fail((Model *) c, "fmi2GetDirectionalDerivative", "not supported");
}

EXPORT fmi2Status fmi2SetRealInputDerivatives(fmi2Component c, const fmi2ValueReference vr[], size_t nvr,
        const fmi2Integer order[], const fmi2Real value[]) {
    (void) vr; (void) nvr; (void) order; (void) value;
    return c == NULL ? fmi2Error : fail((Model *) c, "fmi2SetRealInputDerivatives", "not supported");
}

EXPORT fmi2Status fmi2GetRealOutputDerivatives(fmi2Component c, const fmi2ValueReference vr[], size_t nvr,
        const fmi2Integer order[], fmi2Real value[]) {
    (void) vr; (void) nvr; (void) order; (void) value;
    return c == NULL ? fmi2Error : fail((Model *) c, "fmi2GetRealOutputDerivatives", "not supported");
}

/* ---- Stepping ---- */

EXPORT fmi2Status fmi2DoStep(fmi2Component c, fmi2Real currentCommunicationPoint, fmi2Real communicationStepSize,
        fmi2Boolean noSetFMUStatePriorToCurrentPoint) {
    Model *m = (Model *) c;
    double tolerance;
    (void) noSetFMUStatePriorToCurrentPoint;
    if (m == NULL)
        return fmi2Error;
    if (m->state != STEP_COMPLETE)
        return fail(m, "fmi2DoStep", STATE_ERROR);
    if (!(communicationStepSize >= 0.0) || isinf(communicationStepSize))
        return fail(m, "fmi2DoStep", "invalid communication step size");
    tolerance = 1e-9 * fmax(1.0, fabs(m->v.time));
    if (fabs(currentCommunicationPoint - m->v.time) > tolerance) {
        logMessage(m, fmi2Error, "logStatusError",
                "fmi2DoStep: communication point %.17g does not match the current time %.17g",
                currentCommunicationPoint, m->v.time);
        return fmi2Error;
    }
    m->v.x += m->v.k * m->v.u * communicationStepSize;
    m->v.count += 1;
    m->v.positive = m->v.x > 0;
    m->v.time += communicationStepSize;
    return fmi2OK;
}

/* Steps never run asynchronously, so there is never a step to cancel */
EXPORT fmi2Status fmi2CancelStep(fmi2Component c) {
    return c == NULL ? fmi2Error : fail((Model *) c, "fmi2CancelStep", "no asynchronous step is pending");
}

EXPORT fmi2Status fmi2GetStatus(fmi2Component c, const fmi2StatusKind s, fmi2Status *value) {
    (void) s;
    /* fmi2DoStepStatus is defined only after fmi2DoStep returned fmi2Pending, which never happens */
    return c == NULL || value == NULL ? fmi2Error : fmi2Discard;
}

EXPORT fmi2Status fmi2GetRealStatus(fmi2Component c, const fmi2StatusKind s, fmi2Real *value) {
    Model *m = (Model *) c;
    if (m == NULL || value == NULL)
        return fmi2Error;
    if (s != fmi2LastSuccessfulTime)
        return fmi2Discard;
    *value = m->v.time;
    return fmi2OK;
}

EXPORT fmi2Status fmi2GetIntegerStatus(fmi2Component c, const fmi2StatusKind s, fmi2Integer *value) {
    (void) s;
    /* No integer status is defined */
    return c == NULL || value == NULL ? fmi2Error : fmi2Discard;
}

EXPORT fmi2Status fmi2GetBooleanStatus(fmi2Component c, const fmi2StatusKind s, fmi2Boolean *value) {
    Model *m = (Model *) c;
    if (m == NULL || value == NULL)
        return fmi2Error;
    if (s != fmi2Terminated)
        return fmi2Discard;
    /* The slave never asks to end the simulation */
    *value = fmi2False;
    return fmi2OK;
}

EXPORT fmi2Status fmi2GetStringStatus(fmi2Component c, const fmi2StatusKind s, fmi2String *value) {
    (void) s;
    /* fmi2PendingStatus is defined only while a step is pending, which never happens */
    return c == NULL || value == NULL ? fmi2Error : fmi2Discard;
}
