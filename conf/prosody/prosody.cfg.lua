-- Prosody for tests and local runs: one VirtualHost "localhost" on loopback, accounts made by
-- in-band registration (XmppConnection.createAccount), plain authentication without TLS.
-- Start from the repository root (prosody does not create its data directory):
--   mkdir -p /tmp/talbetor-prosody && prosody -D --config conf/prosody/prosody.cfg.lua
-- Stop:                            kill $(cat /tmp/talbetor-prosody/prosody.pid)

data_path = "/tmp/talbetor-prosody"
pidfile = "/tmp/talbetor-prosody/prosody.pid"
certificates = "/tmp/talbetor-prosody"
run_as_root = true

modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "posix" }
modules_disabled = { "s2s" }

c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_hashed"

log = { info = "/tmp/talbetor-prosody/prosody.log" }

VirtualHost "localhost"
