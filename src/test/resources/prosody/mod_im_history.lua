-- Hands each chat message that a user sends (one with the app's <bm xmlns="urn:yuerbao:im"> body) to the app's
-- backend, as POST <backend>/im/message?from=uid&to=uid with the stanza as the body, so that the IM history, the
-- recent contacts and the unread count come from real chats. A message to a user who is away (no available session
-- that is connected) carries &away=1: the server keeps it until the user is back, when this tells the backend POST
-- <backend>/im/received?to=uid. The backend's address ("http://host:port") is the first line of the file "backend"
-- in prosody's data folder, written by whoever starts the backend.
local http = require "net.http";
local jid_bare = require "util.jid".bare;
local jid_split = require "util.jid".split;
local urlencode = require "util.http".urlencode;

local function post(path, body)
    local file = io.open(prosody.paths.data .. "/backend");
    if not file then
        return;
    end
    local backend = file:read("*l");
    file:close();
    http.request(backend .. path, { method = "POST", body = body or "", headers = { ["Content-Type"] = "application/xml" } },
        function() end);
end

-- Whether a session of the user takes messages now (a hibernating one, mod_smacks, keeps them queued).
local function there(bare)
    local user = prosody.bare_sessions[bare];
    for _, session in ipairs(user and user.top_resources or {}) do
        if not session.hibernating then
            return true;
        end
    end
    return false;
end

local function hand_on(event)
    local stanza = event.stanza;
    if stanza.attr.type ~= "chat" or not stanza:get_child("bm", "urn:yuerbao:im") then
        return;
    end
    local from = jid_split(event.origin.full_jid);
    local to = jid_split(stanza.attr.to);
    post("/im/message?from=" .. urlencode(from) .. "&to=" .. urlencode(to)
        .. (there(jid_bare(stanza.attr.to)) and "" or "&away=1"), tostring(stanza));
end

module:hook("pre-message/bare", hand_on, 1);
module:hook("pre-message/full", hand_on, 1);
-- The user is back: mod_offline hands over what was kept at the first presence.
module:hook("message/offline/broadcast", function(event)
    post("/im/received?to=" .. urlencode(event.origin.username));
end, 1);
