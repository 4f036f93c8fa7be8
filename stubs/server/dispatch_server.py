#!/usr/bin/env python3
"""Stand-in for the taxi company's dispatch server, which cannot be had (no copy of it exists for this project).

It answers the driver app's calls the way the app's own callers expect (HttpRequestHelper, MainActivity,
ConfiguracionActivity, AddVoucherImgPresenter, CostorutaActivity, EndPointsApi), keeps everything in memory per IMEI
and starts from a plain JSON data file (default: data.json beside this file). Python 3 standard library only.

    python3 stubs/server/dispatch_server.py --port N [--data PATH]      (prints "listening on PORT" when ready)

App paths (root http://127.0.0.1:PORT/):
  form posts with imei, datetime, token = hex(AES-128-CBC/PKCS7(imei + datetime)), answering [{"status": n, ...}]
  (2 bad token, 3 missing field, 8 unknown IMEI): inicio (11 sanctioned, 12 outside hours), actualizar_gcmtoken,
  actualizar_ubicacion, aceptar_carrera, actualizar_sms_estado, get_cliente, carrera_calle, carrera_curso_destino,
  carrera_finalizar, aplicar_oferta, historial, enviar_mensaje, panic, manage_turno, device_check;
  vouchers_images (multipart, no token); GET descargar_db?imei&datetime&token (zip holding novotaxi.db; 403 when
  refused); GET unidad and history?fini&fend (header USER-IMEI); GET maps/api/geocode/json?latlng=lat,lng|address=text.

Dispatch console (no token; JSON in, JSON object out):
  POST operador/carrera  {"imei", "cliente", "direccion", "ubicacion": "lat,lng", "movil", "costo", "observacion",
                          optional "ventana": acceptance window in s (default VENTANA_ACEPTACION)}
                         -> {"status": 1, "id_carrera": n}; queued, handed out once by the unit's next
                            actualizar_ubicacion (data.carrera)
  POST operador/oferta   {"zona"} -> {"status": 1, "id_carrera", "fecha"} (an open offer for every unit)
  POST operador/mensaje  {"imei" | "global": 1, "mensaje", "usuario"} -> {"status": 1, "id_mensaje": n}
  POST operador/eliminar {"id_carrera": n} -> {"status": 1} (ride deleted / offer closed; 404 when unknown)
  POST operador/clave    {"clave": 16 characters} -> {"status": 1} (the key tokens are checked with is rotated;
                         tokens made with the old key are refused with 2 until it is set back)
  POST operador/reset    {} -> {"status": 1} (back to the data file)
  GET  operador/estado?imei=X -> what the server knows of the unit: ubicacion, estado, bateria, gcmtoken,
       panico (count), sms_enviados, carreras (each with tipo operadora|calle, estado en_cola|entregada|aceptada|
       rechazada|expirada|en_curso_destino|finalizada|eliminada, costo_tmp, costo, kms, tipo_cobro, voucher,
       destino, fechas), turno, impresoras_aprobadas, vouchers, ofertas_aplicadas, mensajes_recibidos (sent by
       the unit), inicios, descargas
"""
import argparse
import io
import json
import math
import os
import sqlite3
import sys
import tempfile
import threading
import time
import unicodedata
import zipfile
from collections import OrderedDict
from datetime import datetime
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DB_NAME = "novotaxi.db"           # = Config.DB_NAME, the one entry of the served zip
VENTANA_ACEPTACION = 30           # seconds a handed-out ride may be accepted
FECHA = "%Y-%m-%d %H:%M:%S"       # Config.DATETIME_FORMAT
CLAVE = b"nv7Tx2Qe9LmR4sWb"       # token: hex(AES-128-CBC/PKCS7(imei + datetime))
VECTOR = b"h3Kd8ZpA1cYf6GuJ"

# ---------------------------------------------------------------- AES-128 (encryption only)


def _xt(a):
    return ((a << 1) ^ 0x1B) & 0xFF if a & 0x80 else a << 1


def _sbox():
    s, p, q = [0] * 256, 1, 1
    rot = lambda x, n: ((x << n) | (x >> (8 - n))) & 0xFF
    while True:
        p ^= _xt(p)
        q ^= q << 1
        q ^= q << 2
        q ^= q << 4
        q &= 0xFF
        if q & 0x80:
            q ^= 0x09
        s[p] = q ^ rot(q, 1) ^ rot(q, 2) ^ rot(q, 3) ^ rot(q, 4) ^ 0x63
        if p == 1:
            break
    s[0] = 0x63
    return s


SBOX = _sbox()


def _round_keys(key):
    w, rcon = [list(key[i:i + 4]) for i in range(0, 16, 4)], 1
    for i in range(4, 44):
        t = list(w[i - 1])
        if i % 4 == 0:
            t = [SBOX[b] for b in t[1:] + t[:1]]
            t[0] ^= rcon
            rcon = _xt(rcon)
        w.append([a ^ b for a, b in zip(w[i - 4], t)])
    return [sum(w[r * 4:r * 4 + 4], []) for r in range(11)]


def _encrypt_block(rk, block):
    s = [b ^ k for b, k in zip(block, rk[0])]
    for r in range(1, 11):
        s = [SBOX[b] for b in s]
        s = [s[(i + 4 * (i % 4)) % 16] for i in range(16)]          # ShiftRows (column-major state)
        if r < 10:                                                    # MixColumns
            t = []
            for c in range(0, 16, 4):
                a = s[c:c + 4]
                x = a[0] ^ a[1] ^ a[2] ^ a[3]
                t += [a[j] ^ x ^ _xt(a[j] ^ a[(j + 1) % 4]) for j in range(4)]
            s = t
        s = [b ^ k for b, k in zip(s, rk[r])]
    return bytes(s)


def token_de(texto, clave=CLAVE):
    rk = _round_keys(clave)
    data = texto.encode("utf-8")
    n = 16 - len(data) % 16
    data += bytes([n]) * n
    prev, out = VECTOR, b""
    for i in range(0, len(data), 16):
        prev = _encrypt_block(rk, [a ^ b for a, b in zip(data[i:i + 16], prev)])
        out += prev
    return out.hex()

# ---------------------------------------------------------------- helpers


def ahora():
    return datetime.now().strftime(FECHA)


def par(texto):
    """"lat,lng" -> (lat, lng), or None for missing/unparsable/"0,0"."""
    try:
        lat, lng = (float(x) for x in str(texto).split(","))
    except (ValueError, TypeError):
        return None
    return None if lat == 0 and lng == 0 else (lat, lng)


def distancia(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def numero(texto):
    """Money/km as the app sends them ("4,50" in a comma locale) -> float."""
    return float(str(texto).strip().replace(",", "."))


def normal(texto):
    return "".join(c for c in unicodedata.normalize("NFD", texto.lower()) if unicodedata.category(c) != "Mn")


def iso(fecha):
    return datetime.strptime(fecha, FECHA).strftime("%Y-%m-%dT%H:%M:%S.000Z") if fecha else None


def duracion(inicio, final):
    if not inicio or not final:
        return "00:00:00"
    s = max(0, int((datetime.strptime(final, FECHA) - datetime.strptime(inicio, FECHA)).total_seconds()))
    return "%02d:%02d:%02d" % (s // 3600, s // 60 % 60, s % 60)

# ---------------------------------------------------------------- state


class Despacho:
    def __init__(self, ruta):
        self.ruta = ruta
        self.lock = threading.RLock()
        self.reset()

    def reset(self):
        with self.lock, open(self.ruta, encoding="utf-8") as f:
            d = json.load(f)
            self.ciudad = d["ciudad"]
            self.clientes = d["clientes"]
            self.zonas = d["zonas"]
            self.lugares = d["lugares"]
            self.unidades = {}
            for imei, u in d["unidades"].items():
                c = dict(u["conductor"], imei=imei)
                self.unidades[imei] = {
                    "conductor": c, "taximetro": u["taximetro"], "impresoras": u["impresoras"],
                    "sancionado": u.get("sancionado", False), "fuera_horario": u.get("fuera_horario", False),
                    "ubicacion": c["ubicacion"], "estado": c["id_estado"], "bateria": None,
                    "gcmtoken": c.get("gcmcode") or "", "panico": 0, "sms_enviados": [],
                    "impresoras_aprobadas": [], "vouchers": [], "ofertas_aplicadas": [], "inicios": 0, "descargas": 0}
            self.carreras = OrderedDict((c["id_carrera"], dict(c, aceptada_por=c["imei"])) for c in d["carreras"])
            self.ofertas = OrderedDict()
            self.mensajes = []
            self.turnos = {}                     # zona -> [imei, ...]
            self.siguiente = max([1000] + list(self.carreras)) + 1
            self.siguiente_mensaje = 1
            self.descargas = OrderedDict()       # (imei, datetime, token) -> zip bytes
            self.clave = CLAVE                   # the key tokens are checked with (operador/clave rotates it)

    def nuevo_id(self):
        self.siguiente += 1
        return self.siguiente - 1

    def zona_de(self, ubicacion):
        p = par(ubicacion)
        if p is None or not self.zonas:
            return None
        return min(self.zonas, key=lambda z: distancia(p, (z["lat"], z["lng"])))["zona"]

    def zona_turno(self, imei):
        zona = self.zona_de(self.unidades[imei]["ubicacion"])
        if zona is None:
            return None
        cola = self.turnos.get(zona, [])
        return {"turno": cola.index(imei) + 1 if imei in cola else None, "zona": zona}

    def cliente_por_id(self, id_cliente):
        for movil, c in self.clientes.items():
            if str(c["id_cliente"]) == str(id_cliente):
                return dict(c, movil=movil)
        return None

    def lugar_cercano(self, ubicacion):
        p = par(ubicacion)
        if p is None or not self.lugares:
            return None
        return min(self.lugares, key=lambda l: distancia(p, (l["lat"], l["lng"])))

    def finalizadas(self, imei, desde, hasta):
        """The unit's finished rides whose end date ("yyyy-mm-dd") is in [desde, hasta]."""
        return [c for c in self.carreras.values() if c.get("aceptada_por") == imei and c["estado"] == "finalizada"
                and desde <= c["fecha_final"][:10] <= hasta]

    def mensajes_de(self, imei):
        return [m for m in self.mensajes if m["imei"] == imei or m["global"] == 1]

    def fila_conductor(self, imei):
        u = self.unidades[imei]
        return dict(u["conductor"], id_estado=u["estado"], ubicacion=u["ubicacion"] or "0,0", gcmcode=u["gcmtoken"] or "")

    def base_de_datos(self, imei):
        """SQLite file for the unit (Room DDL, user_version 20, journal DELETE), zipped as DB_NAME."""
        c = self.fila_conductor(imei)
        fd, ruta = tempfile.mkstemp(suffix=".db")
        os.close(fd)
        try:
            db = sqlite3.connect(ruta)
            db.execute("PRAGMA journal_mode=DELETE")
            db.executescript(DDL)
            columnas = [k for k in CONDUCTOR if k != "id"]
            texto = {k for k in columnas if k not in NUMERICAS}
            db.execute("INSERT INTO conductor (%s) VALUES (%s)" % (",".join(columnas), ",".join("?" * len(columnas))),
                       [("" if c.get(k) is None else str(c[k])) if k in texto else c.get(k, 0) for k in columnas])
            for t in self.unidades[imei]["taximetro"]:
                db.execute("INSERT INTO taximetro (id_taximetro,id_cooperativa,label,costo_arranque,minimo_espera,"
                           "costo_kilometro,tarifa_minima,inicio,final) VALUES (?,?,?,?,?,?,?,?,?)",
                           [t[k] for k in TAXIMETRO[1:]])
            db.execute("PRAGMA user_version=20")
            db.commit()
            db.close()
            with open(ruta, "rb") as f:
                datos = f.read()
        finally:
            os.remove(ruta)
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            z.writestr(DB_NAME, datos)
        return buf.getvalue()


CONDUCTOR = ["id", "id_conductor", "id_cooperativa", "id_vehiculo", "nombre", "identificacion", "imei", "gcmcode",
             "turnos_dias", "amonestacion", "id_estado", "ubicacion", "numero_vehiculo", "modelo_vehiculo",
             "cooperativa_nombre", "cooperativa_pbx", "multi_carreras", "carrera_pactada", "mostrar_direccion",
             "sms_desde_dispositivo", "sms_unidad_en_camino", "sms_unidad_en_sitio", "costo_transaccion",
             "costo_taximetro", "creditos", "movil", "actualizacion"]
NUMERICAS = {"id", "id_conductor", "id_cooperativa", "id_vehiculo", "id_estado", "multi_carreras", "carrera_pactada",
             "mostrar_direccion", "sms_desde_dispositivo", "costo_transaccion", "costo_taximetro", "creditos"}
TAXIMETRO = ["id", "id_taximetro", "id_cooperativa", "label", "costo_arranque", "minimo_espera", "costo_kilometro",
             "tarifa_minima", "inicio", "final"]
DDL = """
CREATE TABLE IF NOT EXISTS `conductor` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_conductor` INTEGER NOT NULL, `id_cooperativa` INTEGER NOT NULL, `id_vehiculo` INTEGER NOT NULL, `nombre` TEXT, `identificacion` TEXT, `imei` TEXT, `gcmcode` TEXT, `turnos_dias` TEXT, `amonestacion` TEXT, `id_estado` INTEGER NOT NULL, `ubicacion` TEXT, `numero_vehiculo` TEXT, `modelo_vehiculo` TEXT, `cooperativa_nombre` TEXT, `cooperativa_pbx` TEXT, `multi_carreras` INTEGER NOT NULL, `carrera_pactada` INTEGER NOT NULL, `mostrar_direccion` INTEGER NOT NULL, `sms_desde_dispositivo` INTEGER NOT NULL, `sms_unidad_en_camino` TEXT, `sms_unidad_en_sitio` TEXT, `costo_transaccion` REAL NOT NULL, `costo_taximetro` REAL NOT NULL, `creditos` REAL NOT NULL, `movil` TEXT, `actualizacion` TEXT);
CREATE UNIQUE INDEX `index_conductor_id_conductor` ON `conductor` (`id_conductor`);
CREATE TABLE IF NOT EXISTS `taximetro` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_taximetro` INTEGER NOT NULL, `id_cooperativa` INTEGER NOT NULL, `label` TEXT, `costo_arranque` REAL NOT NULL, `minimo_espera` REAL NOT NULL, `costo_kilometro` REAL NOT NULL, `tarifa_minima` REAL NOT NULL, `inicio` TEXT, `final` TEXT);
CREATE UNIQUE INDEX `index_taximetro_id_taximetro` ON `taximetro` (`id_taximetro`);
CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT);
INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a45d8353f803334b50b487b89f964bcf');
"""

# ---------------------------------------------------------------- app calls (form posts)
# Each takes (state, imei, unit, fields) after the token check and returns the reply object [0].


def inicio(s, imei, u, f):
    u["inicios"] += 1
    if u["sancionado"]:
        return {"status": 11}
    return {"status": 12 if u["fuera_horario"] else 1}


def actualizar_gcmtoken(s, imei, u, f):
    if "gcmtoken" not in f:
        return {"status": 3}
    u["gcmtoken"] = f["gcmtoken"]
    return {"status": 1}


def actualizar_ubicacion(s, imei, u, f):
    if "ubicacion" not in f:
        return {"status": 3}
    anterior = s.zona_de(u["ubicacion"])
    u["ubicacion"] = f["ubicacion"]
    if f.get("estado", "").isdigit():
        u["estado"] = int(f["estado"])
    if "nivel_bateria" in f:
        u["bateria"] = f["nivel_bateria"]
    zona = s.zona_de(u["ubicacion"])
    if anterior != zona and anterior in s.turnos and imei in s.turnos[anterior]:
        s.turnos[anterior].remove(imei)         # a unit that leaves its zone loses its turn
    data = {"zona": s.zona_turno(imei)}
    for c in s.carreras.values():
        if c["imei"] == imei and c["estado"] == "en_cola":
            c.update(estado="entregada", entregada_en=time.time(), fecha_asignacion=ahora())
            data["carrera"] = {k: str(c.get(k) or "") for k in ("id_carrera", "cliente", "direccion", "ubicacion",
                                                                  "movil", "observacion")}
            data["carrera"]["costo"] = c.get("costo_tmp") or "0.00"
            break
    data["ofertas"] = [{"id_carrera": o["id_carrera"], "zona": o["zona"], "fecha": o["fecha"]}
                       for o in s.ofertas.values() if o["abierta"]]
    data["mensajes"] = [{k: m[k] for k in ("id_mensaje", "owner", "leido", "usuario", "global", "mensaje", "fecha")}
                        for m in s.mensajes_de(imei)]
    return {"status": 1, "data": data}


def _por_id(tabla, f):
    """The ride or offer of the form's id_carrera, or None."""
    try:
        return tabla.get(int(f.get("id_carrera", "")))
    except ValueError:
        return None


def aceptar_carrera(s, imei, u, f):
    c = _por_id(s.carreras, f)
    if f.get("respuesta") not in ("0", "1"):
        return {"status": 3}
    if c is None or c["estado"] == "eliminada":
        return {"status": 17}
    if f["respuesta"] == "0":
        if c["imei"] == imei and c["estado"] in ("en_cola", "entregada"):
            c["estado"] = "rechazada"
        return {"status": 1}
    if c.get("aceptada_por") == imei:
        return {"status": 16}
    if c.get("aceptada_por") or c["imei"] != imei:
        return {"status": 14}
    if c["estado"] == "rechazada":
        return {"status": 17}
    if c["estado"] == "expirada" or (c.get("entregada_en") and time.time() - c["entregada_en"] > c.get("ventana", VENTANA_ACEPTACION)):
        c["estado"] = "expirada"
        return {"status": 15}
    c.update(estado="aceptada", aceptada_por=imei)
    return {"status": 1, "cliente": {"id_cliente": c.get("id_cliente") or 0, "movil": c.get("movil") or ""}}


def actualizar_sms_estado(s, imei, u, f):
    c = _por_id(s.carreras, f)
    if c is None:
        return {"status": 17}
    if c["id_carrera"] not in u["sms_enviados"]:
        u["sms_enviados"].append(c["id_carrera"])
    return {"status": 1}


def get_cliente(s, imei, u, f):
    if "numero" not in f:
        return {"status": 3}
    c = s.clientes.get(f["numero"].strip())
    if c is None:
        return {"status": 19}
    return {"status": 1, "data": {"id_cliente": c["id_cliente"], "cliente": c["nombres"], "movil": f["numero"].strip()}}


def _destino(c, f):
    for k in ("destino", "direccion_destino", "costo_tmp"):
        if k in f:
            c[k] = f[k]


def carrera_calle(s, imei, u, f):
    if "ubicacion" not in f:
        return {"status": 3}
    lugar = s.lugar_cercano(f["ubicacion"])
    c = {"id_carrera": s.nuevo_id(), "imei": imei, "aceptada_por": imei, "tipo": "calle", "estado": "en_curso_destino",
         "cliente": "No Cliente", "movil": "", "id_cliente": None, "ubicacion": f["ubicacion"],
         "direccion": lugar["nombre"] if lugar else "", "observacion": "", "fecha_asignacion": ahora(),
         "fecha_inicio": ahora()}
    data = {"id_carrera": c["id_carrera"]}
    cliente = s.cliente_por_id(f["id_cliente"]) if f.get("id_cliente") else None
    if cliente:
        c.update(id_cliente=cliente["id_cliente"], cliente=cliente["nombres"], movil=cliente["movil"])
        data.update(id_cliente=cliente["id_cliente"], cliente=cliente["nombres"], movil=cliente["movil"])
    _destino(c, f)
    if all(k in f for k in ("destino", "direccion_destino", "costo_tmp")):
        data.update(ubicacion_destino=f["destino"], direccion_destino=f["direccion_destino"], costo_tmp=f["costo_tmp"])
    s.carreras[c["id_carrera"]] = c
    return {"status": 1, "data": data}


def _propia(c, imei):
    """17 gone, 14 another unit's, None when the ride is this unit's (accepting it if still pending)."""
    if c is None or c["estado"] == "eliminada":
        return 17
    if c.get("aceptada_por") not in (None, imei) or c["imei"] != imei:
        return 14
    c["aceptada_por"] = imei
    return None


def carrera_curso_destino(s, imei, u, f):
    c = _por_id(s.carreras, f)
    error = _propia(c, imei)
    if error:
        return {"status": error}
    _destino(c, f)
    if c["estado"] != "finalizada":
        c["estado"] = "en_curso_destino"
    c.setdefault("fecha_inicio", ahora())
    return {"status": 1}


def carrera_finalizar(s, imei, u, f):
    if not all(k in f for k in ("id_carrera", "costo", "tipo_cobro", "kms")):
        return {"status": 3}
    c = _por_id(s.carreras, f)
    error = _propia(c, imei)
    if error:
        return {"status": error}
    try:
        costo, kms, tipo = numero(f["costo"]), numero(f["kms"]), int(f["tipo_cobro"])
    except ValueError:
        return {"status": 3}
    c.update(costo="%.2f" % costo, kms="%.2f" % kms, tipo_cobro=tipo, voucher=f.get("voucher", ""),
             estado="finalizada")
    c.setdefault("fecha_inicio", ahora())
    c["fecha_final"] = c.get("fecha_final") or ahora()
    return {"status": 1}


def aplicar_oferta(s, imei, u, f):
    o = _por_id(s.ofertas, f)
    if o is None or not o["abierta"]:
        return {"status": 17}
    if o["id_carrera"] not in u["ofertas_aplicadas"]:
        u["ofertas_aplicadas"].append(o["id_carrera"])
    return {"status": 1}


def historial(s, imei, u, f):
    if not f.get("fecha"):
        return {"status": 3}
    filas = [{"autorizacion": c["id_carrera"], "cliente": c.get("cliente") or "",
              "fecha_asignacion": c.get("fecha_asignacion") or "", "fecha_inicio": c.get("fecha_inicio") or "",
              "fecha_final": c["fecha_final"], "hora": (c.get("fecha_asignacion") or c["fecha_final"])[11:16],
              "tipo_cobro": c.get("tipo_cobro") or 1, "voucher": c.get("voucher") or "",
              "kms": c.get("kms") or "0.00", "direccion": c.get("direccion") or "",
              "tiempo_carrera": duracion(c.get("fecha_inicio"), c["fecha_final"]),
              "costo_carrera": c.get("costo") or "0.00"}
             for c in s.finalizadas(imei, f["fecha"], f["fecha"])]
    return {"status": 1, "carreras": filas}


def enviar_mensaje(s, imei, u, f):
    texto = f.get("mensaje", "")
    if not texto.strip():
        return {"status": 3}
    ultimo = [m for m in s.mensajes if m["imei"] == imei and m["owner"] == 1]
    if ultimo and ultimo[-1]["mensaje"] == texto and time.time() - ultimo[-1]["t"] < 30:
        return {"status": 1}                     # a retry of a reply that got lost
    s.mensajes.append({"id_mensaje": s.siguiente_mensaje, "imei": imei, "owner": 1, "leido": 0,
                       "usuario": u["conductor"]["nombre"], "global": 0, "mensaje": texto, "fecha": ahora(),
                       "t": time.time()})
    s.siguiente_mensaje += 1
    return {"status": 1}


def panic(s, imei, u, f):
    u["panico"] += 1
    return {"status": 1}


def manage_turno(s, imei, u, f):
    if f.get("iscancel") not in ("0", "1"):
        return {"status": 3}
    zona = s.zona_de(u["ubicacion"])
    if zona is None:
        return {"status": 8}
    cola = s.turnos.setdefault(zona, [])
    if f["iscancel"] == "1" and imei not in cola:
        cola.append(imei)
    elif f["iscancel"] == "0" and imei in cola:
        cola.remove(imei)
    return {"status": 1, "data": {"zona": s.zona_turno(imei)}}


def device_check(s, imei, u, f):
    mac = f.get("mac", "").upper()
    if not mac:
        return {"status": 3}
    if mac not in [m.upper() for m in u["impresoras"]]:
        return {"status": 8}
    if mac not in u["impresoras_aprobadas"]:
        u["impresoras_aprobadas"].append(mac)
    return {"status": 1}


FORMULARIOS = {f.__name__: f for f in (inicio, actualizar_gcmtoken, actualizar_ubicacion, aceptar_carrera,
                                       actualizar_sms_estado, get_cliente, carrera_calle, carrera_curso_destino,
                                       carrera_finalizar, aplicar_oferta, historial, enviar_mensaje, panic,
                                       manage_turno, device_check)}

# ---------------------------------------------------------------- HTTP


class Handler(BaseHTTPRequestHandler):
    server_version = "DespachoSustituto/1.0"

    @property
    def s(self):
        return self.server.despacho

    def responder(self, obj, codigo=200, tipo="application/json; charset=utf-8"):
        cuerpo = obj if isinstance(obj, bytes) else json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(codigo)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def cuerpo(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        url = urlsplit(self.path)
        ruta = url.path.strip("/")
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        with self.s.lock:
            if ruta == "descargar_db":
                return self.descargar_db(q)
            if ruta == "unidad":
                return self.responder(self.unidad(self.headers.get("USER-IMEI")))
            if ruta == "history":
                return self.responder(self.history(self.headers.get("USER-IMEI"), q))
            if ruta == "maps/api/geocode/json":
                return self.responder(self.geocode(q))
            if ruta == "operador/estado":
                u = self.s.unidades.get(q.get("imei"))
                return self.responder(self.estado(q["imei"]) if u else {"error": "IMEI desconocido"}, 200 if u else 404)
        self.responder({"error": "no encontrado"}, 404)

    def do_POST(self):
        ruta = urlsplit(self.path).path.strip("/")
        datos = self.cuerpo()
        with self.s.lock:
            if ruta in FORMULARIOS:
                f = {k: v[0] for k, v in parse_qs(datos.decode("utf-8"), keep_blank_values=True).items()}
                return self.responder([self.formulario(ruta, f)])
            if ruta == "vouchers_images":
                return self.responder([self.vouchers(datos)])
            if ruta.startswith("operador/"):
                try:
                    cuerpo = json.loads(datos.decode("utf-8") or "{}")
                except ValueError:
                    return self.responder({"error": "JSON invalido"}, 400)
                return self.operador(ruta[9:], cuerpo)
        self.responder({"error": "no encontrado"}, 404)

    def formulario(self, ruta, f):
        if not all(f.get(k) for k in ("imei", "datetime", "token")):
            return {"status": 3}
        if f["token"].lower() != token_de(f["imei"] + f["datetime"], self.s.clave):
            return {"status": 2}
        u = self.s.unidades.get(f["imei"])
        if u is None:
            return {"status": 8}
        return FORMULARIOS[ruta](self.s, f["imei"], u, f)

    def descargar_db(self, q):
        clave = (q.get("imei", ""), q.get("datetime", ""), q.get("token", ""))
        zipeado = self.s.descargas.get(clave)
        if zipeado is None:
            if clave[0] not in self.s.unidades or clave[2].lower() != token_de(clave[0] + clave[1], self.s.clave):
                return self.responder({"error": "acceso denegado"}, 403)
            zipeado = self.s.base_de_datos(clave[0])
            self.s.descargas[clave] = zipeado
            self.s.unidades[clave[0]]["descargas"] += 1
            while len(self.s.descargas) > 16:
                self.s.descargas.popitem(last=False)
        self.responder(zipeado, tipo="application/zip")

    def vouchers(self, datos):
        mensaje = BytesParser(policy=policy.HTTP).parsebytes(
            b"Content-Type: " + self.headers.get("Content-Type", "").encode("latin-1") + b"\r\n\r\n" + datos)
        campos, archivo = {}, None
        if mensaje.is_multipart():
            for parte in mensaje.iter_parts():
                nombre = parte.get_param("name", header="content-disposition")
                if nombre == "images" and parte.get_filename():
                    archivo = (parte.get_filename(), parte.get_payload(decode=True) or b"")
                elif nombre:
                    campos[nombre] = parte.get_payload(decode=True).decode("utf-8")
        if archivo is None or not archivo[1] or not all(k in campos for k in ("autorizacion", "image1", "image2",
                                                                              "observacion", "id")):
            return {"status": 3}
        imei = next((i for i, u in self.s.unidades.items() if str(u["conductor"]["id_vehiculo"]) == campos["id"]), None)
        if imei is None:
            return {"status": 8}
        try:
            entradas = zipfile.ZipFile(io.BytesIO(archivo[1])).namelist()
        except zipfile.BadZipFile:
            entradas = None
        self.s.unidades[imei]["vouchers"].append(dict(campos, archivo=archivo[0], entradas=entradas))
        return {"status": 1}

    def unidad(self, imei):
        if imei not in self.s.unidades:
            return {"message": "Unidad no registrada", "result": 8, "valid": False}
        return {"message": "OK", "result": 1, "valid": True, "conductor": dict(self.s.fila_conductor(imei), id=0),
                "taximetro": [dict(t, id=0) for t in self.s.unidades[imei]["taximetro"]]}

    def history(self, imei, q):
        if imei not in self.s.unidades:
            return {"message": "Unidad no registrada", "result": 8, "valid": False}
        if not q.get("fini") or not q.get("fend"):
            return {"message": "Faltan datos", "result": 3, "valid": False}
        carreras = [{"id_carrera": c["id_carrera"], "Cliente": {"nombres": c.get("cliente") or ""},
                     "direccion_cliente": c.get("direccion") or "",
                     "fecha_despacho": iso(c.get("fecha_asignacion") or c["fecha_final"]),
                     "fecha_cliente_recogido": iso(c.get("fecha_inicio") or c["fecha_final"]),
                     "fecha_cliente_despachado": iso(c["fecha_final"]), "tipo_cobro": c.get("tipo_cobro") or 1,
                     "voucher": c.get("voucher") or "", "km_recorridos": c.get("kms") or "0.00",
                     "tiempo_carrera": duracion(c.get("fecha_inicio"), c["fecha_final"]),
                     "costo_carrera": c.get("costo") or "0.00"}
                    for c in self.s.finalizadas(imei, q["fini"], q["fend"])]
        return {"message": "OK", "result": 1, "valid": True, "carreras": carreras}

    def geocode(self, q):
        lugar = None
        if "latlng" in q:
            lugar = self.s.lugar_cercano(q["latlng"])
        elif "address" in q:
            texto = normal(q["address"])
            encontrados = [l for l in self.s.lugares if normal(l["nombre"]) in texto]
            lugar = max(encontrados, key=lambda l: len(l["nombre"])) if encontrados else None
        else:
            return {"results": [], "status": "INVALID_REQUEST"}
        if lugar is None:
            return {"results": [], "status": "ZERO_RESULTS"}
        ci = self.s.ciudad
        return {"status": "OK", "results": [{
            "address_components": [{"long_name": lugar["zona"], "types": ["neighborhood", "sublocality", "political"]}],
            "formatted_address": "%s, %s, %s, %s" % (lugar["nombre"], lugar["zona"], ci["ciudad"], ci["pais"]),
            "geometry": {"location": {"lat": lugar["lat"], "lng": lugar["lng"]}}}]}

    # ------------------------------------------------------------ dispatch console

    def operador(self, accion, b):
        s = self.s
        if accion == "reset":
            s.reset()
            return self.responder({"status": 1})
        if accion == "carrera":
            if b.get("imei") not in s.unidades:
                return self.responder({"status": 8, "error": "IMEI desconocido"}, 404)
            cliente = s.clientes.get(str(b.get("movil", "")), {})
            costo = b.get("costo", 0)
            c = {"id_carrera": s.nuevo_id(), "imei": b["imei"], "aceptada_por": None, "tipo": "operadora", "estado": "en_cola",
                 "cliente": b.get("cliente") or cliente.get("nombres", ""), "id_cliente": cliente.get("id_cliente"),
                 "direccion": b.get("direccion", ""), "ubicacion": b.get("ubicacion", "0,0"),
                 "movil": str(b.get("movil", "")), "observacion": b.get("observacion", ""),
                 "costo_tmp": "%.2f" % numero(costo) if str(costo).strip() else "0.00",
                 "ventana": b.get("ventana", VENTANA_ACEPTACION)}
            s.carreras[c["id_carrera"]] = c
            return self.responder({"status": 1, "id_carrera": c["id_carrera"]})
        if accion == "oferta":
            if not b.get("zona"):
                return self.responder({"status": 3, "error": "falta zona"}, 400)
            o = {"id_carrera": s.nuevo_id(), "zona": b["zona"], "fecha": ahora(), "abierta": True}
            s.ofertas[o["id_carrera"]] = o
            return self.responder({"status": 1, "id_carrera": o["id_carrera"], "fecha": o["fecha"]})
        if accion == "mensaje":
            global_ = bool(b.get("global"))
            if not b.get("mensaje") or (not global_ and b.get("imei") not in s.unidades):
                return self.responder({"status": 3, "error": "falta mensaje o IMEI"}, 400)
            m = {"id_mensaje": s.siguiente_mensaje, "imei": None if global_ else b["imei"], "owner": 0, "leido": 0,
                 "usuario": b.get("usuario", "Operadora"), "global": 1 if global_ else 0, "mensaje": b["mensaje"],
                 "fecha": ahora(), "t": time.time()}
            s.mensajes.append(m)
            s.siguiente_mensaje += 1
            return self.responder({"status": 1, "id_mensaje": m["id_mensaje"]})
        if accion == "clave":
            if len(b.get("clave", "").encode("utf-8")) != 16:
                return self.responder({"status": 3, "error": "la clave tiene 16 bytes"}, 400)
            s.clave = b["clave"].encode("utf-8")
            return self.responder({"status": 1})
        if accion == "eliminar":
            id_ = b.get("id_carrera")
            if id_ in s.carreras:
                s.carreras[id_]["estado"] = "eliminada"
            elif id_ in s.ofertas:
                s.ofertas[id_]["abierta"] = False
            else:
                return self.responder({"status": 17, "error": "carrera desconocida"}, 404)
            return self.responder({"status": 1})
        self.responder({"error": "no encontrado"}, 404)

    def estado(self, imei):
        s, u = self.s, self.s.unidades[imei]
        carreras = [{k: v for k, v in c.items() if k not in ("entregada_en",)}
                    for c in s.carreras.values() if c["imei"] == imei or c.get("aceptada_por") == imei]
        return {"ubicacion": u["ubicacion"], "estado": u["estado"], "bateria": u["bateria"], "gcmtoken": u["gcmtoken"],
                "panico": u["panico"], "sms_enviados": u["sms_enviados"], "carreras": carreras,
                "turno": (s.zona_turno(imei) or {}).get("turno"), "impresoras_aprobadas": u["impresoras_aprobadas"],
                "vouchers": u["vouchers"], "ofertas_aplicadas": u["ofertas_aplicadas"],
                "mensajes_recibidos": [{k: v for k, v in m.items() if k != "t"} for m in s.mensajes
                                       if m["imei"] == imei and m["owner"] == 1],
                "inicios": u["inicios"], "descargas": u["descargas"]}


def main():
    p = argparse.ArgumentParser(description="Stand-in dispatch server for the taxi driver app")
    p.add_argument("--port", type=int, default=8080)
    p.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    a = p.parse_args()
    servidor = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    servidor.daemon_threads = True
    servidor.despacho = Despacho(a.data)
    print("listening on %d" % servidor.server_address[1], flush=True)
    try:
        servidor.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
